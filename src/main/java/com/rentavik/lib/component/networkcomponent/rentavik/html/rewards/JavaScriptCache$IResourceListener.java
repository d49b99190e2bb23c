package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

/**
 * Receives the resources that the {@link JavaScriptCache} loads.
 */
interface JavaScriptCache$IResourceListener {
  /**
   * @param resource the resource, or null when it could not be loaded
   */
  void onResourceLoaded(String resource);
}
