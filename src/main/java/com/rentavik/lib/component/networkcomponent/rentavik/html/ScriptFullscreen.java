/*
 * Builds the view of a fullscreen script ad and passes the activity's lifecycle and keys to it.
 * Offer walls and offer pages go into a RewardsViewLayout. Other types get a web view from
 * WebViewFactory, which loads inline HTML, loads the URL itself for redirects, or otherwise POSTs
 * the data to it. A handler finishes the activity when the show time runs out, and onDestroy
 * cancels that timer, tears down the content and removes the stored parameters.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.ScriptsParams;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsViewLayout;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.util.Utils;

/**
 * The content of a fullscreen script ad: its HTML or URL in a web view, or an offer wall or offer
 * page in a {@link RewardsViewLayout}. It finishes the activity when its show time is over.
 */
public final class ScriptFullscreen implements IActivityLifeCycleAware {
  /** The id that names this implementation in the activity's intent. */
  public static final String IMPLEMENTATION_ID = "ScriptFullscreen";
  /** True from the launch of a script fullscreen until it is destroyed. */
  public static volatile boolean sIsShowing;

  private final String mUrl;
  private final View mView;
  private final IActivityLifeCycleAware mContent;
  /**
   * The handler is created on the constructing thread, which therefore needs a looper; the
   * activity constructs this object on its main thread.
   */
  private final Handler mHandler = new Handler();
  private final Runnable mCloseTask;

  /**
   * Builds the content and starts counting its show time.
   * @param activity the activity that shows it
   * @param url the URL that the params are stored under
   * @param params what to show
   */
  public ScriptFullscreen(final Activity activity, String url, ScriptsParams params) {
    mUrl = url;
    String html = params.getHtmlContent();
    CreativeDataType dataType = Utils.getDataTypeByCode(params.getResponseData().getDataType());
    if (dataType == CreativeDataType.OfferWall || dataType == CreativeDataType.CreativeDataType_offerpage) {
      RewardsViewLayout layout = new RewardsViewLayout(activity);
      // In both branches, inline HTML takes precedence over the URL.
      if (html != null) {
        layout.getRewardsView().loadContent(html);
      } else {
        layout.getRewardsView().loadUrl(url);
      }
      mView = layout;
      mContent = layout;
    } else {
      WebViewFactory factory = new WebViewFactory(activity, params.getResponseData(),
          params.getFullResponseData());
      factory.createViews(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      if (html != null) {
        factory.loadContent(html);
      } else if (dataType == CreativeDataType.CreativeDataType_redirect) {
        factory.loadUrl(url);
      } else {
        String data = params.getDataToPost();
        // When there is no data, the POST is sent with a null body.
        factory.postUrl(url, data == null ? null : Utils.getParamsBytes(data));
      }
      mView = factory.getView();
      mContent = factory.getLifecycle();
    }
    mCloseTask = new Runnable() {
      public void run() {
        activity.finish();
      }
    };
    // The show time is in seconds: a value of 5 finishes the activity 5000 ms after construction,
    // and 0 posts the finish at once.
    mHandler.postDelayed(mCloseTask, params.getInterstitialShowtime() * 1000L);
  }

  /**
   * @return the content to show
   */
  public View getView() {
    return mView;
  }

  public void onPause(Activity activity) {
    mContent.onPause(activity);
  }

  public void onResume(Activity activity) {
    mContent.onResume(activity);
  }

  /**
   * Ends the show: the next script fullscreen may launch.
   */
  public void onDestroy(Activity activity) {
    // The timer is cancelled first, so the delayed finish cannot run after the activity is torn
    // down.
    mHandler.removeCallbacks(mCloseTask);
    mContent.onDestroy(activity);
    sIsShowing = false;
    // Removing the URL's entry means a later activity started with this URL finds no parameters
    // and finishes at once.
    RentavikFullscreenConfiguration.removeFullscreenParams(mUrl);
  }

  public boolean onKey(Activity activity, int keyCode, KeyEvent keyEvent) {
    return mContent.onKey(activity, keyCode, keyEvent);
  }
}
