/*
 * Requests an organization's targeting string from the server's targeting endpoint on a new thread
 * named after the tag, and delivers the response body, or null, to the listener on that same
 * thread.
 */
package com.rentavik.lib.apptracking;

import android.content.Context;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.feature.apptracker.IAppTrackingListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the app-presence targeting string of an organization from the ad server.
 */
public class AppTrackingManager {
  private static final String TAG = "AppTrackingManager";
  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * Fetches the string on a background thread and hands it to the listener there.
   * @param context the caller's context
   * @param orgId the organization whose string is wanted
   * @param listener receives the string, or null when the fetch failed
   */
  public void getPubTargetingStringAsync(Context context, final String orgId,
      final IAppTrackingListener listener) {
    new Thread(new Runnable() {
      public void run() {
        String result = null;
        try {
          // The org id is URL-encoded, so a value such as "a b" is sent as a+b.
          HttpResponse response = Utils.makeGetRequest(RentavikSdk.getServerUrl()
              + "/targeting?org=" + URLEncoder.encode(orgId, "UTF-8"));
          // Any status other than 200 leaves result null without logging; an exception is logged
          // and also yields null.
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
          }
        } catch (Exception e) {
          LOG.logError(TAG, "Targeting request failed: {0}", e.getMessage());
        }
        // This line is always reached, so the listener hears back exactly once per call, on the
        // worker thread rather than the caller's.
        listener.getPubTargetingStringComplete(result);
      }
    }, TAG).start();
  }
}
