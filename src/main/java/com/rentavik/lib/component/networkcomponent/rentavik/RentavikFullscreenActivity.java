/*
 * Hosts a fullscreen ad. onCreate looks up the parameters stored in
 * RentavikFullscreenConfiguration under the intent's url extra and builds a ScriptFullscreen from
 * them. Each registered decorator then wraps the view, in insertion order, and later lifecycle and
 * key events go to that content. The decorators live in a static, synchronized registry shared by
 * all instances.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a fullscreen ad: the implementation named by the intent, with the parameters stored under
 * its URL, passed through every registered decorator.
 */
public class RentavikFullscreenActivity extends Activity {
  /**
   * LinkedHashMap keeps insertion order, so the first decorator added wraps the content first and
   * the last one gives the outermost view; adding an existing key again keeps that key's old
   * position.
   */
  private static final Map<String, IDecorator> DECORATORS = new LinkedHashMap<String, IDecorator>();
  private IActivityLifeCycleAware mImplementation;

  /**
   * Wraps the content of every fullscreen ad.
   */
  public interface IDecorator {
    /** @return the view to show in place of contentView */
    View decorate(View contentView, Activity activity);
  }

  public static synchronized void addDecorator(String key, IDecorator decorator) {
    DECORATORS.put(key, decorator);
  }

  public static synchronized void removeDecorator(String key) {
    DECORATORS.remove(key);
  }

  private static synchronized List<IDecorator> getDecorators() {
    // The list is copied under the lock, so decorating does not iterate over a map that another
    // thread may change.
    return new ArrayList<IDecorator>(DECORATORS.values());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = getIntent().getStringExtra("url");
    FullscreenParams params = RentavikFullscreenConfiguration.getFullscreenParams(url);
    // Missing parameters or a different implementation id finish the activity at once and leave
    // mImplementation null, which the lifecycle methods check for.
    if (params == null
        || !ScriptFullscreen.IMPLEMENTATION_ID.equals(getIntent().getStringExtra("imlementationIdKey"))) {
      finish();
      return;
    }
    ScriptFullscreen implementation = new ScriptFullscreen(this, url, params.getScriptsParams());
    View content = implementation.getView();
    for (IDecorator decorator : getDecorators()) {
      content = decorator.decorate(content, this);
    }
    setContentView(content);
    // Set only after setContentView, so a decorator that throws leaves it null.
    mImplementation = implementation;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mImplementation != null) {
      mImplementation.onResume(this);
    }
  }

  @Override
  protected void onPause() {
    if (mImplementation != null) {
      // The content pauses before the superclass does, and in onDestroy it is also destroyed
      // first, the reverse of the order in onResume.
      mImplementation.onPause(this);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (mImplementation != null) {
      mImplementation.onDestroy(this);
      mImplementation = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The content sees the key first, and the default handling, such as BACK closing the activity,
    // runs only if the content declines it.
    return (mImplementation != null && mImplementation.onKey(this, keyCode, event))
        || super.onKeyDown(keyCode, event);
  }
}
