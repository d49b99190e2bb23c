/*
 * Common parent for the video-playing adaptors; it only passes the context and vidSuffix unchanged
 * to AbstractRentavikAdaptor's constructor.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;

/**
 * Base of the adaptors that play video ads.
 */
public abstract class RentavikVideoAdaptor extends AbstractRentavikAdaptor {
  protected RentavikVideoAdaptor(Context context, String vidSuffix) {
    super(context, vidSuffix);
  }
}
