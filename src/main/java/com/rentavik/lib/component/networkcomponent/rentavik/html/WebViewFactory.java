/*
 * Creates the web view of a non-rewards script ad and acts as its lifecycle. createViews picks the
 * view type and must run before any other method, since the others use the view and would throw a
 * NullPointerException without it. Loading, POSTing, and the pause, resume and destroy calls go
 * straight to that web view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

/**
 * Makes and drives the web view of a script ad: an {@link OrmmaView} for ORMMA content, else a
 * plain web view with JavaScript on.
 */
final class WebViewFactory implements IActivityLifeCycleAware {
  private static final String ORMMA_SCRIPT = "ormma.js";
  private final Context mContext;
  private final ResponseData mResponseData;
  private WebView mWebView;

  WebViewFactory(Context context, ResponseData responseData, ResponseBean fullResponse) {
    mContext = context;
    mResponseData = responseData;
  }

  void createViews(ViewGroup.LayoutParams params) {
    String data = mResponseData.getData();
    // The creative data decides the view type: data that mentions ormma.js gets an OrmmaView, and
    // null or any other data gets a plain WebView.
    mWebView = data != null && data.contains(ORMMA_SCRIPT) ? new OrmmaView(mContext) : new WebView(mContext);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setLayoutParams(params);
  }

  WebView getView() {
    return mWebView;
  }

  void setWebViewClient(WebViewClient client) {
    mWebView.setWebViewClient(client);
  }

  void setOrmmaListener(ORMMAListener listener) {
    // A plain WebView gets no listener, so the call does nothing for it.
    if (mWebView instanceof OrmmaView) {
      ((OrmmaView) mWebView).setListener(listener);
    }
  }

  void loadContent(String content) {
    // With a null base URL the page loads as about:blank, so relative links in the HTML have
    // nothing to resolve against.
    mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
  }

  void loadUrl(String url) {
    mWebView.loadUrl(url);
  }

  void postUrl(String url, byte[] params) {
    mWebView.postUrl(url, params);
  }

  IActivityLifeCycleAware getLifecycle() {
    return this;
  }

  public void onPause(Activity activity) {
    mWebView.onPause();
  }

  public void onResume(Activity activity) {
    mWebView.onResume();
  }

  public void onDestroy(Activity activity) {
    mWebView.destroy();
  }

  public boolean onKey(Activity activity, int keyCode, KeyEvent keyEvent) {
    // Keys are never handled here, so BACK falls through to the activity and closes the ad.
    return false;
  }
}
