/*
 * Holds SDK-wide static state, the application context and the server address, which other classes
 * read through the getters.
 */
package com.rentavik.lib;

import android.content.Context;

/**
 * Entry point of the SDK: keeps the application context and the ad server's address.
 */
public final class RentavikSdk {
  /** The ad server used when the rentavik.server setting is absent. */
  private static final String DEFAULT_SERVER = "http://ads.rentavik.example";
  private static final String SDK_VERSION = "1.0";
  private static Context sContext;
  private static String sServerUrl = DEFAULT_SERVER;

  private RentavikSdk() {
    super();
  }

  /**
   * Initialises the SDK: keeps the application context and reads the rentavik.server setting.
   * @param context the application context
   */
  public static void init(Context context) {
    sContext = context;
    // The server address is read only here, so a rentavik.server property set after init has no
    // effect until init runs again; before any init, the default is used.
    sServerUrl = System.getProperty("rentavik.server", DEFAULT_SERVER);
  }

  /**
   * @return the SDK's version string
   */
  public static String getSdkVersion() {
    return SDK_VERSION;
  }

  /**
   * @return the ad server's address, without a trailing slash
   */
  public static String getServerUrl() {
    return sServerUrl;
  }
}
