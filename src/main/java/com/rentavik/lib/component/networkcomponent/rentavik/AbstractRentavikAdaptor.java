/*
 * Base for adaptors that show a server answer. It keeps the context, log tag, listener and a
 * destroyed flag, and init pulls the answer, its data and the view id out of the parameter map
 * under the public keys. Subclasses must call init or checkParameters before using the getters,
 * which return null until then.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ILaunchable;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Base of the adaptors that show an answer of the Rentavik ad server.
 */
public abstract class AbstractRentavikAdaptor implements IRentavikAdaptor, ILaunchable {
  /** Key of the {@link ResponseBean} in the init parameters. */
  public static final String RESPONSE_BEAN_KEY = "responseBean";
  /** Key of the {@link ResponseData} in the init parameters. */
  public static final String RESPONSE_DATA_KEY = "responseData";
  /** Key of the view id in the init parameters. */
  public static final String VIEW_ID_KEY = "viewId";

  /** Tag of the adaptor's log lines. */
  public String mTag;
  /**
   * Protected so that subclasses can read the data directly; it is set by checkParameters.
   */
  protected ResponseData mResponseData;
  private ResponseBean mFullResponse;
  private String mViewId;
  private final Context mContext;
  private IRentavikAdaptorListener mAdaptorListener;
  /**
   * Set only by destroy and read through isDestroyed; nothing shown here resets it.
   */
  private boolean mDestroyed;
  private final LayoutParamsResolver mLayoutParamsResolver = new LayoutParamsResolver();

  protected AbstractRentavikAdaptor(Context context, String vidSuffix) {
    mContext = context;
    // The suffix gives each adaptor its own log tag; for example, the suffix 2 gives
    // RentavikAdaptor2.
    mTag = "RentavikAdaptor" + vidSuffix;
  }

  /**
   * {@inheritDoc}
   */
  public void init(Map<String, ?> params) {
    checkParameters(params);
  }

  /**
   * Takes the answer, its data and the view id from the parameters.
   * @throws IllegalArgumentException when one is missing
   */
  protected void checkParameters(Map<String, ?> params) {
    // Each value is cast and then checked, in order. The first missing value throws, and fields
    // set before it keep their new values; a value of the wrong type throws ClassCastException
    // instead.
    mFullResponse = (ResponseBean) params.get(RESPONSE_BEAN_KEY);
    Utils.checkNotNull(mFullResponse, "Response is null");
    mResponseData = (ResponseData) params.get(RESPONSE_DATA_KEY);
    Utils.checkNotNull(mResponseData, "Response data is null");
    mViewId = (String) params.get(VIEW_ID_KEY);
    Utils.checkNotNull(mViewId, "View id is null");
  }

  public ResponseData getResponseData() {
    return mResponseData;
  }

  public ResponseBean getFullResponse() {
    return mFullResponse;
  }

  public Context getContext() {
    return mContext;
  }

  public String getViewId() {
    return mViewId;
  }

  public IRentavikAdaptorListener getAdaptorListener() {
    return mAdaptorListener;
  }

  public void setAdaptorListener(IRentavikAdaptorListener listener) {
    mAdaptorListener = listener;
  }

  public LayoutParamsResolver getLayoutParamsResolver() {
    return mLayoutParamsResolver;
  }

  public void destroy() {
    mDestroyed = true;
  }

  public boolean isDestroyed() {
    return mDestroyed;
  }

  /**
   * Gives the layout parameters of the ad's view.
   */
  public static final class LayoutParamsResolver {
    /**
     * @return new parameters: full width, wrapped height
     */
    public ViewGroup.LayoutParams resolveParameters() {
      // A new object is built on each call, so a caller can change it without affecting other
      // callers.
      return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
    }
  }
}
