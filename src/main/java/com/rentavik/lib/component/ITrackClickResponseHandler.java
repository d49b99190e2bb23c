/*
 * A single callback that runs after a click has been reported to the ad server.
 */
package com.rentavik.lib.component;

/**
 * Runs once the ad server has taken a click.
 */
public interface ITrackClickResponseHandler {
  void handleResponse();
}
