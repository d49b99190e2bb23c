package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

/**
 * uniformed parameters for script based ads.
 *
 */
public final class ScriptsParams {

  /**
   * show time for interstitial scripts
   */
  private int             mInterstitialShowtime = 1800;
  /**
   * data from rentavik server
   */
  private ResponseBean    mFullResponseData;
  /**
   * Set separately from mFullResponseData; nothing keeps the two consistent.
   */
  private ResponseData    mResponseData;
  /**
   * ad content
   */
  private String          mHtmlContent;
  /**
   * Null until setDataToPost is called.
   */
  private String          mDataToPost;
  
  
  /**
   * Package-private: only classes in this package create instances.
   */
  ScriptsParams() {
    super();
  }

  /**
   * Sets interstitial interim parameter
   * @param interstitialShowtime
   */
  public void setInterstitialShowtime(Integer interstitialShowtime) {
    // A null argument keeps the current value, so the 1800 default survives an absent setting;
    // unboxing null would throw.
    if (interstitialShowtime != null) {
      mInterstitialShowtime = interstitialShowtime.intValue();
    }
  }

  /**
   * Returns 1800 unless a non-null value was set.
   */
  public int getInterstitialShowtime() {
    return mInterstitialShowtime;
  }
  
  /**
   * @param fullResponseData the fullResponseData to set
   */
  public void setFullResponseData(ResponseBean fullResponseData) {
    mFullResponseData = fullResponseData;
  }

  /**
   * @return the fullResponseData
   */
  public ResponseBean getFullResponseData() {
    return mFullResponseData;
  }

  /**
   * @param responseData the responseData to set
   */
  public void setResponseData(ResponseData responseData) {
    mResponseData = responseData;
  }

  /**
   * @return the responseData
   */
  public ResponseData getResponseData() {
    return mResponseData;
  }

  /**
   * @param htmlContent the htmlContent to set
   */
  public void setHtmlContent(String htmlContent) {
    mHtmlContent = htmlContent;
  }

  /**
   * @return the mHtmlContent
   */
  public String getHtmlContent() {
    return mHtmlContent;
  }

  /**
   * @param dataToPost the dataToPost to set
   */
  public void setDataToPost(String dataToPost) {
    mDataToPost = dataToPost;
  }

  /**
   * @return the dataToPost
   */
  public String getDataToPost() {
    return mDataToPost;
  }
  
}
