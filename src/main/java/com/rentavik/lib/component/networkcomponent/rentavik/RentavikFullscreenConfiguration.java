/*
 * A static, synchronized map from a fullscreen ad's URL to its parameters, through which the
 * launching side hands them to RentavikFullscreenActivity. ScriptFullscreen removes an entry when
 * it is destroyed, and storing the same URL again replaces the earlier parameters.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the parameters of launched fullscreen ads, under their URL, for the activity.
 */
public final class RentavikFullscreenConfiguration {
  private static final Map<String, FullscreenParams> PARAMS = new HashMap<String, FullscreenParams>();

  private RentavikFullscreenConfiguration() {
    super();
  }

  public static synchronized void setFullscreenParams(String url, FullscreenParams params) {
    PARAMS.put(url, params);
  }

  /** @return the parameters stored under the URL, or null */
  public static synchronized FullscreenParams getFullscreenParams(String url) {
    return PARAMS.get(url);
  }

  public static synchronized void removeFullscreenParams(String url) {
    PARAMS.remove(url);
  }
}
