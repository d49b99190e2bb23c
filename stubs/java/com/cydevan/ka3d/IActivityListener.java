/*
 * Stand-in for the ka3d engine's activity listener (the engine is the game's host, not part of
 * this project): what App forwards of its own lifecycle.
 */
package com.cydevan.ka3d;

import android.content.Intent;

public interface IActivityListener {
  void onNewIntent(Intent intent);

  void onResume();

  void onPause();

  void onDestroy();
}
