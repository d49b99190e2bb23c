/*
 * Groups the script and video parameters of one fullscreen ad; both are created with the object
 * and never replaced.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

/**
 * The parameters of one fullscreen ad.
 */
public final class FullscreenParams {
  private final ScriptsParams mScriptsParams = new ScriptsParams();
  private final VideoParams mVideoParams = new VideoParams();

  public ScriptsParams getScriptsParams() {
    return mScriptsParams;
  }

  public VideoParams getVideoParams() {
    return mVideoParams;
  }
}
