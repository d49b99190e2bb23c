package com.rentavik.lib.feature.apptracker;

/**
 * Receives the publisher's targeting string.
 */
public interface IAppTrackingListener {
  /**
   * @param data the targeting string, or null when it could not be fetched
   */
  void getPubTargetingStringComplete(String data);
}
