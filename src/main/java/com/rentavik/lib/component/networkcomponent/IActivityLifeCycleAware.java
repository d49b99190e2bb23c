/*
 * Lets content shown inside an activity receive that activity's pause, resume, destroy and key
 * events, as RentavikFullscreenActivity forwards them.
 */
package com.rentavik.lib.component.networkcomponent;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Content that follows the lifecycle of the activity showing it.
 */
public interface IActivityLifeCycleAware {
  void onPause(Activity activity);

  void onResume(Activity activity);

  void onDestroy(Activity activity);

  /** @return true when the key was handled */
  boolean onKey(Activity activity, int keyCode, KeyEvent keyEvent);
}
