/*
 * Stacks a RewardsView above a Close button in a vertical layout and forwards activity lifecycle
 * and key events to the RewardsView. It registers itself as the view's native control listener, so
 * the view can hide or show the button through hide() and show().
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * Layout to include web view and close button.
 */
public class RewardsViewLayout extends LinearLayout implements IActivityLifeCycleAware,
    RewardsView.INativeControlListener {
  private Button mCloseButton;
  
  final RewardsView mRewardsView;

  public RewardsViewLayout(Context context) {
    super(context);
    setOrientation(VERTICAL);
    mRewardsView = new RewardsView(context);
    mRewardsView.setNativeControlListener(this);
    // Weight 1 gives the web view all the height the button does not use, which keeps the button
    // at the bottom.
    addView(mRewardsView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
    mCloseButton = new Button(context);
    mCloseButton.setText("Close");
    mCloseButton.setOnClickListener(new Button.OnClickListener() {
      
      public void onClick(View v) {
        // Finishes the host only when the context is an Activity; in any other context the button
        // does nothing.
        Context context = getContext();
        if (context instanceof Activity) {
          ((Activity) context).finish();
        }
      }
    });
    addView(mCloseButton);
  }

  /**
   * {@inheritDoc}
   */
  public void hide() {
    // GONE rather than INVISIBLE, so the button gives up its space and the weighted web view grows
    // to fill it.
    mCloseButton.setVisibility(View.GONE); 
  }

  /**
   * {@inheritDoc}
   */
  public void show() {
    mCloseButton.setVisibility(View.VISIBLE); 
  }
  
  public RewardsView getRewardsView() {
    return mRewardsView;
  }

  /**
   * {@inheritDoc}
   */
  public void onPause(Activity activity) {
    mRewardsView.onPause(activity);
  }

  /**
   * {@inheritDoc}
   */
  public void onDestroy(Activity activity) {
    mRewardsView.onDestroy(activity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume(Activity activity) {
    mRewardsView.onResume(activity);
  }

  @Override
  public boolean onKey(Activity activity, int keyCode, KeyEvent keyEvent) {
    // The RewardsView's result is returned unchanged, so it alone decides whether the key is
    // consumed.
    return mRewardsView.onKey(activity, keyCode, keyEvent);
  }
}
