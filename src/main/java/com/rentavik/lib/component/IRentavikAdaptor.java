/*
 * Contract for an ad network adaptor. init takes the server answer and the listener hears load and
 * click events; the ad is then either returned as a banner view or precached and shown as an
 * interstitial.
 */
package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

/**
 * An ad network's adaptor: loads one answer of the ad server and shows it.
 */
public interface IRentavikAdaptor {

  /**
   * How an adaptor's ad is shown.
   */
  enum RentavikAdType {
    BANNER_AD_TYPE,
    INTERSTITIAL_AD_TYPE
  }

  /**
   * Takes the answer to show.
   * @throws IllegalArgumentException when a parameter is missing
   */
  void init(Map<String, ?> params);

  void setAdaptorListener(IRentavikAdaptorListener listener);

  /** @return the handler to run once the server has taken a click */
  ITrackClickResponseHandler getResponseHandler();

  /** The hosting activity is shown again. */
  void resume();

  /** @return the banner view, or null for a fullscreen ad */
  View getNewAd();

  View precacheAd();

  /** Reports through the listener whether the ad can be shown as an interstitial. */
  void precacheInterstitialAd();

  void showPrecachedInterstitialAd();

  void destroy();

  RentavikAdType getAdType();

  String getNetworkName();

  boolean supports(String feature);
}
