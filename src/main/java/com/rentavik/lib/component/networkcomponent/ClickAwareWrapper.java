/*
 * Wraps a banner in a FrameLayout that reports a click to the listener on every touch-down. By
 * default it also draws a one-pixel gray frame by padding the layout and coloring its background.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;

/**
 * Holds a banner and reports a tap on it as a click.
 */
public class ClickAwareWrapper extends FrameLayout {
  private static final LoggerExt LOG = LoggerExt.getInstance();
  private static final int BORDER_WIDTH = 1;
  private final IRentavikAdaptorListener mListener;
  private final String mViewId;
  private final String mNetworkName;

  public ClickAwareWrapper(Context context, IRentavikAdaptorListener listener, String viewId,
      String networkName) {
    super(context);
    mListener = listener;
    mViewId = viewId;
    mNetworkName = networkName;
    setBorderEnabled(true);
  }

  /**
   * @param enabled whether a thin border is drawn around the banner
   */
  public void setBorderEnabled(boolean enabled) {
    int width = enabled ? BORDER_WIDTH : 0;
    // Padding by BORDER_WIDTH leaves a 1 px band on each side, where the gray background shows
    // around the child.
    setPadding(width, width, width, width);
    setBackgroundColor(enabled ? Color.GRAY : Color.TRANSPARENT);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The click is reported before the touch is dispatched, so it counts even when a child
    // consumes the touch. Only ACTION_DOWN counts, so one tap reports one click, and the click is
    // always reported as not an interstitial.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      LOG.logDebug(mViewId, "{0} tapped", mNetworkName);
      mListener.adWasClicked(mNetworkName, false);
    }
    return super.dispatchTouchEvent(event);
  }
}
