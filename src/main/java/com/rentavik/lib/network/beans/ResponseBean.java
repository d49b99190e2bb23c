/*
 * Parses the ad server's JSON answer into immutable values once, in the constructor, so the
 * getters never touch JSON. The top-level "offer", "data" and "config" keys are read there. "data"
 * must be an object and is handed to ResponseData. "config" is copied into a map that RentavikView
 * passes to ServerConfigurationService.
 */
package com.rentavik.lib.network.beans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer. Every key may be absent; its getter then gives null.
 */
public final class ResponseBean {
  private final Integer mOffer;
  private final ResponseData mResponseData;
  private final Map<String, Object> mConfig;

  /**
   * @param json the answer as sent by the server
   */
  public ResponseBean(JSONObject json) throws JSONException {
    mOffer = getInteger(json, "offer");
    // isNull is true both for a missing key and for an explicit JSON null. Any other value that is
    // not an object makes getJSONObject throw, and the whole constructor fails with it.
    mResponseData = json.isNull("data") ? null : new ResponseData(json.getJSONObject("data"));
    if (json.isNull("config")) {
      mConfig = null;
    } else {
      JSONObject config = json.getJSONObject("config");
      mConfig = new HashMap<String, Object>();
      // Values are kept as org.json gives them (Integer, String, nested JSONObject and so on). The
      // map is a HashMap, so the server's key order is not kept.
      for (Iterator<String> keys = config.keys(); keys.hasNext();) {
        String key = keys.next();
        mConfig.put(key, config.get(key));
      }
    }
  }

  /**
   * @return the ad format: 1 for an interstitial offer
   */
  public Integer getOffer() {
    return mOffer;
  }

  /**
   * @return the creative's data
   */
  public ResponseData getResponseData() {
    return mResponseData;
  }

  /**
   * @return the server's configuration for the SDK
   */
  public Map<String, Object> getConfig() {
    return mConfig;
  }

  static Integer getInteger(JSONObject json, String key) throws JSONException {
    // For example, {"offer": 1} gives 1, while {"offer": null} or a missing "offer" key gives null
    // rather than 0. A value that cannot be read as an int throws JSONException.
    return json.isNull(key) ? null : Integer.valueOf(json.getInt(key));
  }

  static String getString(JSONObject json, String key) throws JSONException {
    return json.isNull(key) ? null : json.getString(key);
  }

  /**
   * The creative: its URL or content and how to show it.
   */
  public static final class ResponseData {
    private final String mUrl;
    private final String mData;
    private final Integer mIsInterstital;
    private final Integer mDataType;
    private final Integer mInterstitialShowtime;

    ResponseData(JSONObject json) throws JSONException {
      mUrl = getString(json, "url");
      mData = getString(json, "data");
      mIsInterstital = getInteger(json, "isInterstital");
      mDataType = getInteger(json, "dataType");
      mInterstitialShowtime = getInteger(json, "interstitialShowtime");
    }

    /** @return the creative's URL */
    public String getUrl() {
      return mUrl;
    }

    /** @return the script content, or the data to post to the URL */
    public String getData() {
      return mData;
    }

    /** @return 1 for an interstitial */
    public Integer getIsInterstital() {
      return mIsInterstital;
    }

    /** @return the code of the creative's {@link CreativeDataType} */
    public Integer getDataType() {
      return mDataType;
    }

    /** @return how long an interstitial shows, in seconds */
    public Integer getInterstitialShowtime() {
      return mInterstitialShowtime;
    }
  }
}
