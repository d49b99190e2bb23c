/*
 * Watches the banner web view, logs page and resource loads, and reports load success and failure
 * to the adaptor's listener. Navigation inside the view is always blocked. After a page finishes,
 * the first URL the page tries to open is stored in the shared UrlProvider as the click target.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OldRentavikScriptAdaptorWebClient extends WebViewClient {
    final OldRentavikScriptAdaptor adaptor;
    private final UrlProvider mUrlProvider;
    /**
     * Starts false, so any redirect before the first page finish is blocked and not recorded.
     */
    private boolean mShouldHandleClick;

    OldRentavikScriptAdaptorWebClient(OldRentavikScriptAdaptor parent, UrlProvider urlProvider) {
        super();
        adaptor = parent;
        mUrlProvider = urlProvider;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        OldRentavikScriptAdaptor.LOG.logDebug(adaptor.mTag, "onLoadResource: {0}", url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        OldRentavikScriptAdaptor.LOG.logDebug(adaptor.mTag, "onPageStarted: {0}", url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mShouldHandleClick) {
            mShouldHandleClick = false;
            // Only one URL is recorded per finished page; later attempts are blocked without
            // changing the provider.
            mUrlProvider.setUrl(url);
        }
        // Returning true means the web view never follows the link itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mShouldHandleClick = true;
        // Fires for every finished page, so a page that loads more than once reports didLoad more
        // than once.
        adaptor.getAdaptorListener().didLoad(adaptor.getNetworkName(), false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String msg = "Failed to load " + failingUrl + " because of " + description;
        OldRentavikScriptAdaptor.LOG.logError(adaptor.mTag, msg);
        adaptor.getAdaptorListener().failedToLoad(adaptor.getNetworkName(), false, msg);
    }
}
