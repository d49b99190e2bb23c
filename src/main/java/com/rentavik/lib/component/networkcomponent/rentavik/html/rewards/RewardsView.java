/*
 * A web view for offer walls and offer pages that adds the rewards bridge script and lets the page
 * hide and show the native controls. HTML content is wrapped with the bridge before it loads.
 * Pages from the web get the bridge after they finish loading, through the content provider, and
 * the script is run in onResourceLoaded. Calls from the page and from the provider are posted to
 * the main looper before they touch the view or the listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * The web view of offer walls and offer pages. Their pages get the rewards bridge script, which
 * hides and shows the native controls through the JavaScript interface {@value #NATIVE_INTERFACE}.
 */
public class RewardsView extends LoadingAwareWebView implements IActivityLifeCycleAware,
    JavaScriptCache.IResourceListener {
  /**
   * Hides and shows the native controls around a {@link RewardsView}, as its page asks.
   */
  interface INativeControlListener {
    /** Hides the native controls. */
    void hide();

    /** Shows the native controls. */
    void show();
  }

  static final String NATIVE_INTERFACE = "RentavikNative";
  /**
   * Bound explicitly to the main looper, so posted work runs on the UI thread whichever thread
   * posts it.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final RewardsContentProvider mContentProvider;
  private INativeControlListener mNativeControlListener;

  RewardsView(Context context) {
    super(context);
    mContentProvider = new RewardsContentProvider(context, this);
    addJavascriptInterface(new NativeControl(), NATIVE_INTERFACE);
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // HTML content carries the bridge already; a page from the web gets it now.
        if (url != null && url.startsWith("http")) {
          // The rentavik.rewards.bridge property is read on every page finish and chooses the
          // bridge source; without it, BRIDGE_PATH is used.
          mContentProvider.loadRewardsBridge(
              System.getProperty("rentavik.rewards.bridge", RewardsContentProvider.BRIDGE_PATH));
        }
      }
    });
  }

  void setNativeControlListener(INativeControlListener listener) {
    mNativeControlListener = listener;
  }

  /**
   * Shows the HTML content with the rewards bridge script added.
   */
  @SuppressWarnings("deprecation")
  public void loadContent(String html) {
    loadDataWithBaseURL(null, mContentProvider.prepareWrappedContent(html), "text/html", "utf-8", null);
  }

  /**
   * Runs the loaded bridge script in the page.
   */
  public void onResourceLoaded(final String resource) {
    // A null resource is ignored; anything else is posted, so evaluateJavascript runs on the main
    // thread.
    if (resource != null) {
      mHandler.post(new Runnable() {
        public void run() {
          evaluateJavascript(resource, null);
        }
      });
    }
  }

  public void onPause(Activity activity) {
    onPause();
  }

  public void onResume(Activity activity) {
    onResume();
  }

  public void onDestroy(Activity activity) {
    // The provider is released before the view itself is destroyed.
    mContentProvider.destroy();
    destroy();
  }

  /**
   * BACK goes back in the page's history when it can.
   */
  public boolean onKey(Activity activity, int keyCode, KeyEvent keyEvent) {
    // For example, after the user follows two links, BACK twice steps back through them, and a
    // third BACK returns false so the activity handles it.
    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
      goBack();
      return true;
    }
    return false;
  }

  /**
   * JavaScript interface methods run on a background thread of the web view, so the call is posted
   * to the main looper; with no listener set, the request is dropped.
   */
  void control(final boolean show) {
    mHandler.post(new Runnable() {
      public void run() {
        if (mNativeControlListener != null) {
          if (show) {
            mNativeControlListener.show();
          } else {
            mNativeControlListener.hide();
          }
        }
      }
    });
  }

  /**
   * What the rewards bridge calls.
   */
  final class NativeControl {
    @JavascriptInterface
    public void hide() {
      control(false);
    }

    @JavascriptInterface
    public void show() {
      control(true);
    }
  }
}
