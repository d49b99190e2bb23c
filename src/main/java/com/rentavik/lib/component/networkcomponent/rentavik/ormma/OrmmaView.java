/*
 * Hosts an ORMMA creative in a JavaScript-enabled web view and turns what its script and its page
 * loading report into calls on one ORMMAListener. Script calls arrive through the bridge object
 * registered as "ormma", and page errors through the wrapper that setWebViewClient puts around the
 * caller's client. Every listener call runs on the main thread. The listener is read only when the
 * call runs, so it can be set or replaced at any time; while it is null, events are dropped.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.ormma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ORMMAListener;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;

/**
 * The web view of ORMMA creatives: their script reaches it through the JavaScript interface
 * "ormma", and it reports to its {@link ORMMAListener} on the UI thread.
 */
public class OrmmaView extends WebView {
  private static final String TAG = "OrmmaView";
  /**
   * Bound to the main looper: WebView invokes bridge methods on a thread of its own, so each one
   * posts its listener call here.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  ORMMAListener mListener;

  public OrmmaView(Context context) {
    super(context);
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(new OrmmaBridge(), "ormma");
  }

  public void setListener(ORMMAListener listener) {
    mListener = listener;
  }

  /**
   * Page errors go to the ORMMA listener instead of the given client.
   */
  @Override
  public void setWebViewClient(WebViewClient client) {
    super.setWebViewClient(new WebViewClientWrapper(client) {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mListener != null) {
          mListener.onReceivedError(TAG, errorCode, description);
        }
      }
    });
  }

  /**
   * What the creative's script calls.
   */
  public final class OrmmaBridge {
    /** The creative has loaded. */
    @JavascriptInterface
    public void ready() {
      mHandler.post(new Runnable() {
        public void run() {
          if (mListener != null) {
            mListener.onReady(TAG);
          }
        }
      });
    }

    /** The user opens the URL. */
    @JavascriptInterface
    public void open(final String url) {
      mHandler.post(new Runnable() {
        public void run() {
          if (mListener != null) {
            mListener.onDefaultNotify(TAG, "open " + url);
            mListener.onClick(TAG);
          }
        }
      });
    }
  }
}
