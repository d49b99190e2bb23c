/*
 * Stand-in for the ka3d engine's game activity (the engine is the game's host, not part of this
 * project): it forwards its lifecycle to the registered listeners and runs GL-thread tasks, in
 * order, on one background thread that stands for the engine's GL thread.
 */
package com.cydevan.ka3d;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class App extends Activity {
  /** The name of the thread that stands for the GL thread. */
  public static final String GL_THREAD_NAME = "GLThread";
  private final List<IActivityListener> mListeners = new CopyOnWriteArrayList<IActivityListener>();
  private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
    public Thread newThread(Runnable task) {
      Thread thread = new Thread(task, GL_THREAD_NAME);
      thread.setDaemon(true);
      return thread;
    }
  });

  public void registerActivityListener(IActivityListener listener) {
    mListeners.add(listener);
  }

  public void runOnGLThread(Runnable task) {
    mGLThread.execute(task);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    for (IActivityListener listener : mListeners) {
      listener.onNewIntent(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (IActivityListener listener : mListeners) {
      listener.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    for (IActivityListener listener : mListeners) {
      listener.onPause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    for (IActivityListener listener : mListeners) {
      listener.onDestroy();
    }
  }
}
