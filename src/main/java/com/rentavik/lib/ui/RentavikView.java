/*
 * Runs one ad slot. A request builds its URL from the publisher, zone and targeting, then fetches
 * and parses the answer on a thread of its own. It hands the result to the main looper, where a
 * new script adaptor replaces the old one. Only one request runs at a time. The view also acts as
 * the adaptor's listener, turning its callbacks into the app listener's calls. It keeps precache
 * and hidden-activity state so that a show can wait for a ready ad or a visible activity.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OldRentavikScriptAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Requests ads for a publisher's zone from the ad server and shows them: a banner inside this
 * view, an interstitial fullscreen. Requests run on a background thread; their results come back
 * on the UI thread.
 */
public class RentavikView extends FrameLayout implements IRentavikAdaptorListener {
  private static final String TAG = "RentavikView";
  private static final LoggerExt LOG = LoggerExt.getInstance();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private String mPublisherId;
  private String mZoneId;
  private String mViewId;
  private String mPubTargetingParams;
  private IRentavikAdListener mListener;
  private IRentavikAdaptor mAdaptor;
  /**
   * Counts every requestAd call, throttled ones too, so the first call is position 1. If call 1 is
   * still in flight, call 2 is reported throttled as position 2.
   */
  private int mRequestCount;
  /**
   * Set when a request starts and cleared on the main looper just before its answer is handled;
   * while it is set, new requests are dropped.
   */
  private boolean mRequestInFlight;
  /**
   * True from precacheInterstitialAd until the adaptor reports the interstitial's load or failure.
   * It decides whether a loaded interstitial is kept or shown at once.
   */
  private boolean mPrecaching;
  /**
   * A loaded interstitial waits in the adaptor; the next sendRequestForAd shows it instead of
   * sending a request.
   */
  private boolean mAdPrecached;
  private boolean mActivityHidden;
  private boolean mShowPending;

  public RentavikView(Context context) {
    super(context);
  }

  public void setPublisherId(String publisherId) {
    mPublisherId = publisherId;
  }

  public void setZoneId(String zoneId) {
    mZoneId = zoneId;
  }

  public void setRentavikViewId(String viewId) {
    mViewId = viewId;
  }

  public void setRentavikAdListener(IRentavikAdListener listener) {
    mListener = listener;
  }

  /**
   * @param pubTargetingParams the targeting string sent with every request
   */
  public void setPubTargetingParams(String pubTargetingParams) {
    mPubTargetingParams = pubTargetingParams;
  }

  /**
   * Requests an interstitial and precaches it: the listener hears didPrecacheAd() when it is
   * ready, failedToDisplayAds() when there is none.
   */
  public void precacheAd() {
    requestAd(true);
  }

  /**
   * Shows the precached ad, or requests one and shows it. While the activity is hidden the show
   * waits for {@link #onShowActivity()}.
   */
  public void sendRequestForAd() {
    if (mActivityHidden) {
      mShowPending = true;
    } else if (mAdPrecached) {
      // Cleared before the show, so a second call requests a fresh ad rather than showing the same
      // one again.
      mAdPrecached = false;
      mAdaptor.showPrecachedInterstitialAd();
    } else {
      requestAd(false);
    }
  }

  /**
   * The activity is shown again: the adaptor resumes and a waiting show goes on.
   */
  public void onShowActivity() {
    // Cleared before the replay below; otherwise sendRequestForAd would only mark the show pending
    // again.
    mActivityHidden = false;
    if (mAdaptor != null) {
      mAdaptor.resume();
    }
    if (mShowPending) {
      mShowPending = false;
      sendRequestForAd();
    }
  }

  /**
   * The activity is hidden: shows wait until it is shown again.
   */
  public void onHideActivity() {
    mActivityHidden = true;
  }

  /**
   * Destroys the current ad.
   */
  public void destroy() {
    if (mAdaptor != null) {
      mAdaptor.destroy();
      mAdaptor = null;
    }
    mAdPrecached = false;
    removeAllViews();
  }

  private void requestAd(final boolean precache) {
    final int position = ++mRequestCount;
    if (mRequestInFlight) {
      LOG.logDebug(TAG, "Request {0} throttled", position);
      mListener.requestThrottled(position);
      return;
    }
    mRequestInFlight = true;
    mListener.startRequestToServer();
    // encode turns a null field into an empty value, so an unset zone still sends "zone=" rather
    // than the text null.
    final String url = RentavikSdk.getServerUrl() + "/ad?pub=" + encode(mPublisherId)
        + "&zone=" + encode(mZoneId) + "&targeting=" + encode(mPubTargetingParams);
    new Thread(new Runnable() {
      public void run() {
        final ResponseBean answer = fetchAnswer(url);
        mHandler.post(new Runnable() {
          public void run() {
            // Cleared before onAnswer, so a request the listener makes from its callbacks is not
            // throttled.
            mRequestInFlight = false;
            mListener.finishRequestToServer();
            onAnswer(answer, precache);
          }
        });
      }
    }, TAG).start();
  }

  private static String encode(String value) {
    return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
  }

  private static ResponseBean fetchAnswer(String url) {
    try {
      HttpResponse response = Utils.makeGetRequest(url);
      // Only HTTP 200 is parsed. Any other status, an unreadable body or bad JSON all end as null,
      // which onAnswer reports as failedToDisplayAds.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        return new ResponseBean(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
      }
      LOG.logInfo(TAG, "No ad: {0}", response.getStatusLine());
    } catch (Exception e) {
      LOG.logError(TAG, "Ad request failed: {0}", e.getMessage());
    }
    return null;
  }

  private void onAnswer(ResponseBean answer, boolean precache) {
    if (answer == null) {
      mListener.failedToDisplayAds();
      return;
    }
    if (answer.getConfig() != null) {
      ServerConfigurationService.configure(answer.getConfig());
    }
    // The previous adaptor and its views go before the new one is made; this also drops any
    // precached ad.
    destroy();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(AbstractRentavikAdaptor.RESPONSE_BEAN_KEY, answer);
    params.put(AbstractRentavikAdaptor.RESPONSE_DATA_KEY, answer.getResponseData());
    params.put(AbstractRentavikAdaptor.VIEW_ID_KEY, mViewId);
    IRentavikAdaptor adaptor = new OldRentavikScriptAdaptor(getContext(), mViewId);
    adaptor.setAdaptorListener(this);
    try {
      adaptor.init(params);
    } catch (IllegalArgumentException e) {
      LOG.logError(TAG, "Answer refused: {0}", e.getMessage());
      mListener.failedToDisplayAds();
      return;
    }
    mAdaptor = adaptor;
    mListener.attemptingToLoad(adaptor.getNetworkName());
    // Set before precacheInterstitialAd, so a didLoad that comes back inside that call already
    // sees the precache.
    mPrecaching = precache;
    if (precache) {
      adaptor.precacheInterstitialAd();
    } else {
      View ad = adaptor.getNewAd();
      if (ad != null) {
        addView(ad);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void didLoad(String networkName, boolean isInterstitial) {
    // For example, a precached interstitial that loads gives didPrecacheAd and waits. One loaded
    // after sendRequestForAd found nothing precached is presented at once.
    if (!isInterstitial) {
      mListener.didLoad(networkName, false);
    } else if (mPrecaching) {
      mPrecaching = false;
      mAdPrecached = true;
      mListener.didPrecacheAd(networkName);
    } else {
      mListener.adNetworkPresentFullScreen(networkName);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void failedToLoad(String networkName, boolean isInterstitial, String message) {
    LOG.logInfo(TAG, "{0} failed to load: {1}", networkName, message);
    if (isInterstitial) {
      mPrecaching = false;
      mListener.failedToDisplayAds();
    } else {
      mListener.failedToLoad(networkName);
    }
  }

  /**
   * Reports the click to the server; once it is taken, the adaptor handles it.
   */
  public void adWasClicked(String networkName, boolean isInterstitial) {
    mListener.adNetworkWasClicked(networkName);
    // Kept now, so the server's reply goes to the adaptor that was clicked even if a new answer
    // replaces mAdaptor in the meantime.
    final IRentavikAdaptor adaptor = mAdaptor;
    final String url = RentavikSdk.getServerUrl() + "/click?pub=" + encode(mPublisherId)
        + "&zone=" + encode(mZoneId);
    new Thread(new Runnable() {
      public void run() {
        try {
          // Only a 200 reply hands the click to the adaptor's response handler, on the main
          // looper. Other statuses are dropped, and exceptions are only logged.
          if (Utils.makeGetRequest(url).getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            mHandler.post(new Runnable() {
              public void run() {
                adaptor.getResponseHandler().handleResponse();
              }
            });
          }
        } catch (Exception e) {
          LOG.logError(TAG, "Click report failed: {0}", e.getMessage());
        }
      }
    }, TAG).start();
  }

  /**
   * {@inheritDoc}
   */
  public void onCollapse(String networkName) {
    mListener.onCollapse();
  }
}
