package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Video scripts params
 *
 */
public final class VideoParams {
 
  /**
   * Hide close button after 7 seconds
   */
  private int               mHideCloseAfter = 7000;
  
  /** 
   * Show close button after 4 seconds
   */
  private int               mShowCloseAfter = 4000;
  
  /**
   * Default time to load video is 10 sec
   */
  public static final int   TIMEOUT_TO_LOAD = 10000;
  
  public static final int   TOOLBAR_HEIGHT = 48;
  /**
   * Video Adaptor that create this playback
   */
  private Reference<RentavikVideoAdaptor> mVideoComponent; 
  
  /**
   * Is a video prepared
   */
  private boolean           mIsPrepared;
  
  /**
   * Callback to hit when video half way through
   */
  private String[]          mMiddleVideoCallback;
  
  /**
   * Callback to hit when video is complete.
   */
  private String[]          mEndVideoCallback;
  
  /**
   * Show the visit button
   */
  private boolean           mShowVisitButton = true;
  
  /**
   * Package-private: only classes in this package create instances.
   */
  VideoParams() {
    super();
  }

  /**
   * @return this hide close after value
   */
  public int getHideCloseAfter() {
    return mHideCloseAfter;
  }

  /**
   * @param hideCloseAfter set hide after value, in milliseconds
   */
  public void setHideCloseAfter(Integer hideCloseAfter) {
    // A null argument keeps the current value, 7000 by default; unboxing null would throw.
    if (hideCloseAfter != null) {
      mHideCloseAfter = hideCloseAfter.intValue();
    }
  }

  /**
   * @return the value show after in milliseconds
   */
  public int getShowCloseAfter() {
    return mShowCloseAfter;
  }

  /**
   * @param showCloseAfter show the close button after this time, in milliseconds
   */
  public void setShowCloseAfter(Integer showCloseAfter) {
    // A null argument keeps the current value, 4000 by default. Neither setter checks that showing
    // comes before hiding.
    if (showCloseAfter != null) {
      mShowCloseAfter = showCloseAfter.intValue();
    }
  }

  /**
   * @param videoComponent the videoComponent to set
   */
  public void setVideoComponent(WeakReference<RentavikVideoAdaptor> videoComponent) {
    // Only a weak reference is held, so the adaptor can be collected. Callers must handle get()
    // returning null, and the field is null until this is set.
    mVideoComponent = videoComponent;
  }

  /**
   * @return the videoComponent
   */
  public Reference<RentavikVideoAdaptor> getVideoComponent() {
    return mVideoComponent;
  }

  /**
   * @return the isPrepared
   */
  public boolean isPrepared() {
    // False until setIsPrepared(true) is called.
    return mIsPrepared;
  }

  /**
   * @param isPrepared the isPrepared to set
   */
  public void setIsPrepared(boolean isPrepared) {
    mIsPrepared = isPrepared;
  }

  /**
   * @return the middleVideoCallback
   */
  public String[] getMiddleVideoCallback() {
    // Returns the stored array itself, or null if it was never set.
    return mMiddleVideoCallback;
  }

  /**
   * @param middleVideoCallback the middleVideoCallback to set
   */
  public void setMiddleVideoCallback(String[] middleVideoCallback) {
    // The array is stored without copying, so later changes by the caller show here.
    mMiddleVideoCallback = middleVideoCallback;
  }

  /**
   * @return the endVideoCallback
   */
  public String[] getEndVideoCallback() {
    return mEndVideoCallback;
  }

  /**
   * @param endVideoCallback the endVideoCallback to set
   */
  public void setEndVideoCallback(String[] endVideoCallback) {
    mEndVideoCallback = endVideoCallback;
  }

  /**
   * @return the showVisitButton
   */
  public boolean isShowVisitButton() {
    return mShowVisitButton;
  }

  /**
   * @param showVisitButton the showVisitButton to set
   */
  public void setShowVisitButton(boolean showVisitButton) {
    mShowVisitButton = showVisitButton;
  }
  
}
