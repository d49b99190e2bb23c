/*
 * Passes every listener callback unchanged to the wrapped listener, giving subclasses a base in
 * which they can override single callbacks.
 */
package com.rentavik.lib.component;

/**
 * Forwards every callback to the listener it wraps.
 */
public class RentavikAdaptorListenerWrapper implements IRentavikAdaptorListener {
  /**
   * The listener is not null-checked, so a null listener fails on the first callback rather than
   * at construction.
   */
  private final IRentavikAdaptorListener mListener;

  public RentavikAdaptorListenerWrapper(IRentavikAdaptorListener listener) {
    mListener = listener;
  }

  public void didLoad(String networkName, boolean isInterstitial) {
    mListener.didLoad(networkName, isInterstitial);
  }

  public void failedToLoad(String networkName, boolean isInterstitial, String message) {
    mListener.failedToLoad(networkName, isInterstitial, message);
  }

  public void adWasClicked(String networkName, boolean isInterstitial) {
    mListener.adWasClicked(networkName, isInterstitial);
  }

  public void onCollapse(String networkName) {
    mListener.onCollapse(networkName);
  }
}
