/*
 * Decorator for WebViewClient: subclasses override single callbacks, and the rest reach the
 * wrapped client.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards the web view's callbacks to the client it wraps.
 */
public class WebViewClientWrapper extends WebViewClient {
  /**
   * Must not be null, since every forwarded callback dereferences it. Only the five callbacks
   * overridden here reach it; any other WebViewClient method runs WebViewClient's own default
   * instead of the delegate's override.
   */
  private final WebViewClient mDelegated;

  public WebViewClientWrapper(WebViewClient delegated) {
    mDelegated = delegated;
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    mDelegated.onLoadResource(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    mDelegated.onPageStarted(view, url, favicon);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return mDelegated.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    mDelegated.onPageFinished(view, url);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    mDelegated.onReceivedError(view, errorCode, description, failingUrl);
  }
}
