/*
 * Starts an ILaunchable's activity. It asks the launchable for permission, lets it prepare, starts
 * its intent from the held context, and reports a missing activity back to it. The name and tag
 * setters return the launcher, so they can be chained before launchActivity.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Starts the activity of an {@link ILaunchable} when it allows it.
 */
public final class ActivtyLauncher {
  private static final LoggerExt LOG = LoggerExt.getInstance();
  private final ILaunchable mLaunchable;
  private final Context mContext;
  private String mNetworkName = "";
  private String mTag = "ActivtyLauncher";

  public ActivtyLauncher(ILaunchable launchable, Context context) {
    mLaunchable = launchable;
    mContext = context;
  }

  /** @return this launcher, whose log lines name the network */
  public ActivtyLauncher setNetworkName(String networkName) {
    mNetworkName = networkName;
    return this;
  }

  /** @return this launcher, which logs under the tag */
  public ActivtyLauncher setTag(String tag) {
    mTag = tag;
    return this;
  }

  /**
   * Does nothing when the launchable doesn't allow it; else calls its beforeLaunch() and starts
   * its intent in a new task.
   */
  public void launchActivity() {
    if (!mLaunchable.isAllowedToLaunch()) {
      LOG.logDebug(mTag, "{0}: launch not allowed", mNetworkName);
      return;
    }
    mLaunchable.beforeLaunch();
    Intent intent = mLaunchable.getIntent();
    // NEW_TASK is added because the held context need not be an activity, and starting an activity
    // from a non-activity context without this flag fails.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      mContext.startActivity(intent);
      LOG.logDebug(mTag, "{0}: launched {1}", mNetworkName, intent.getComponent());
    } catch (ActivityNotFoundException e) {
      LOG.logError(mTag, "{0}: {1}", mNetworkName, e.getMessage());
      // Only ActivityNotFoundException is caught, and beforeLaunch has already run by the time it
      // is reported.
      mLaunchable.onActivityNotFound(e.getMessage());
    }
  }
}
