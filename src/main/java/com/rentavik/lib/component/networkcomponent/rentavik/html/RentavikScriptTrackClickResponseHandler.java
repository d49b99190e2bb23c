/*
 * After a click is tracked, opens the URL that the shared UrlProvider holds at that moment with an
 * ACTION_VIEW intent. A link the user tapped is therefore opened instead of the creative's first
 * URL.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;

/**
 * Opens the script ad's current URL once the server has taken its click.
 */
final class RentavikScriptTrackClickResponseHandler implements ITrackClickResponseHandler {
  private static final String TAG = "RentavikScriptTrackClickResponseHandler";
  private final Context mContext;
  private final UrlProvider mUrlProvider;

  RentavikScriptTrackClickResponseHandler(Context context, ResponseData responseData,
      UrlProvider urlProvider, ResponseBean fullResponse) {
    mContext = context;
    mUrlProvider = urlProvider;
  }

  /**
   * {@inheritDoc}
   */
  public void handleResponse() {
    String url = mUrlProvider.getUrl();
    // A null URL does nothing, and a URL that no app handles is logged and dropped.
    if (url != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // The flag is needed because the stored context need not be an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        mContext.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        LoggerExt.getInstance().logError(TAG, "No activity opens {0}", url);
      }
    }
  }
}
