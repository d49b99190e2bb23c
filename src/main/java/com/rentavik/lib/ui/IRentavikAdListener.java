/*
 * Callbacks by which RentavikView tells the app about its requests to the server, loads,
 * precaching, fullscreen shows and clicks.
 */
package com.rentavik.lib.ui;

/**
 * Receives what happens to the ads of a {@link RentavikView}.
 */
public interface IRentavikAdListener {
  void attemptingToLoad(String adNetworkName);

  void failedToLoad(String adNetworkName);

  /**
   * RentavikView always passes false here. An interstitial's load becomes didPrecacheAd or
   * adNetworkPresentFullScreen instead.
   */
  void didLoad(String adNetworkName, boolean isFullscreen);

  /** An interstitial is ready to show. */
  void didPrecacheAd(String adNetworkName);

  /** No ad could be had for a request. */
  void failedToDisplayAds();

  /** A request was not sent since the previous one is in flight. */
  void requestThrottled(int position);

  void adNetworkPresentFullScreen(String adNetworkName);

  void adNetworkDismissFullScreen(String adNetworkName);

  void adNetworkWasClicked(String adNetworkName);

  /**
   * RentavikView pairs this with finishRequestToServer, which comes on the main thread once the
   * answer or its failure is in.
   */
  void startRequestToServer();

  void finishRequestToServer();

  void onCollapse();

  void onExpand(boolean expanded);

  void onHide();

  void onShow();

  void viewDidChangeSize(AdSize oldSize, AdSize newSize);
}
