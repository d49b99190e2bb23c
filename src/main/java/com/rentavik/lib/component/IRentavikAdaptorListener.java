/*
 * Callbacks an adaptor makes as its ad loads, fails, is clicked or collapses, each naming the
 * network and whether the ad is an interstitial.
 */
package com.rentavik.lib.component;

/**
 * Receives what happens to an adaptor's ad.
 */
public interface IRentavikAdaptorListener {
  void didLoad(String networkName, boolean isInterstitial);

  void failedToLoad(String networkName, boolean isInterstitial, String message);

  void adWasClicked(String networkName, boolean isInterstitial);

  void onCollapse(String networkName);
}
