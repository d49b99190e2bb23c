/*
 * A single mutable URL shared between threads; it is volatile, so a write on one thread is seen by
 * the next read on another.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Holds the URL of a creative, replaced by the click URL once the user taps a link.
 */
final class UrlProvider {
  private volatile String mUrl;

  UrlProvider(String url) {
    mUrl = url;
  }

  String getUrl() {
    return mUrl;
  }

  void setUrl(String url) {
    mUrl = url;
  }
}
