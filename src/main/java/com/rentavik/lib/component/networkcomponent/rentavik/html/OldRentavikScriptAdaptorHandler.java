/*
 * Runs the adaptor's delayed actions on the Looper of the thread that created it, switching on the
 * action code in Message.arg1. Once the adaptor is destroyed, any message still queued is ignored.
 * The banner action picks one of three load paths into the adaptor's view holder, and the
 * interstitial actions either launch the activity or report the precache result.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.util.Utils;

class OldRentavikScriptAdaptorHandler extends Handler {
    final OldRentavikScriptAdaptor adaptor;
    OldRentavikScriptAdaptorHandler(OldRentavikScriptAdaptor parent) {
        super();
        adaptor = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!adaptor.isDestroyed()) {
            // Worked out for every message, though only the banner action uses it.
            CreativeDataType dataType = Utils.getDataTypeByCode(adaptor.getResponseData().getDataType());
            switch (msg.arg1) {
                case OldRentavikScriptAdaptor.ACTION_HANDLE_AD:
                    String url = adaptor.mUrlProvider.getUrl();
                    // With no URL, checkParameters has already required non-null script content,
                    // so the script is loaded directly.
                    if (url == null) {
                        adaptor.mViewHolder.loadContent(adaptor.mScriptContent);
                    } else {
                        // Redirect creatives are fetched with a plain GET; every other URL
                        // creative gets the response data as a POST body.
                        if (dataType == CreativeDataType.CreativeDataType_redirect) {
                            getRequest(url);
                        } else {
                            postRequest(url, adaptor.mDataToPost);
                        }
                    }
                    break;
                case OldRentavikScriptAdaptor.ACTION_HANDLE_INTERSTITIAL:
                    adaptor.launchActivity();
                    break;
                case OldRentavikScriptAdaptor.ACTION_HANDLE_INTERSTITIAL_PRECACHE:
                    if (adaptor.mIsFullscreen) {
                        adaptor.getAdaptorListener().didLoad(adaptor.getNetworkName(), true);
                    } else {
                        adaptor.getAdaptorListener().failedToLoad(adaptor.getNetworkName(), true,"");
                    }
                    break;
                default:
                    //do nothing
                    break;
            }
        }
    }

    private void postRequest(String url, String data) {
        byte[] params = null;
        if (data != null) {
            params = Utils.getParamsBytes(data);
        }
        // From Eclair on, the data is posted as bytes; on older systems it is appended to the URL
        // as a query string and loaded with GET.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            adaptor.mViewHolder.postUrl(url, params);
        } else {
            url += "?" + data;
            adaptor.mViewHolder.loadUrl(url);
        }
    }

    private void getRequest(String url) {
        adaptor.mViewHolder.loadUrl(url);
    }

}
