/*
 * Supplies what ActivtyLauncher needs: permission to launch, the intent, a hook that runs before
 * starting, and a callback for when no activity matches.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * Something that an {@link ActivtyLauncher} starts an activity for.
 */
public interface ILaunchable {
  /** @return the intent to start */
  Intent getIntent();

  boolean isAllowedToLaunch();

  /** The intent's activity could not be found. */
  void onActivityNotFound(String message);

  /** Runs just before the activity is started. */
  void beforeLaunch();
}
