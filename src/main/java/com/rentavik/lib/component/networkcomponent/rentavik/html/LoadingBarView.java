/*
 * A FrameLayout holding one indeterminate progress bar, centred at its natural size, that fills
 * the space while a page loads.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A centred indeterminate progress bar, shown while a page loads.
 */
public class LoadingBarView extends FrameLayout {
  public LoadingBarView(Context context) {
    super(context);
    ProgressBar progressBar = new ProgressBar(context);
    progressBar.setIndeterminate(true);
    addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
  }
}
