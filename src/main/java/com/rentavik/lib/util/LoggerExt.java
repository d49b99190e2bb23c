/*
 * Filters and formats the SDK's log lines. One shared instance holds a minimum Log priority, and
 * every logX call passes its priority through one check before Log.println.
 */
package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * The SDK's logger: writes through android.util.Log the messages at or above its level, with
 * {0}-style arguments formatted by {@link MessageFormat}.
 */
public final class LoggerExt {
  private static final LoggerExt INSTANCE = new LoggerExt();
  /**
   * Volatile, so a level set on one thread is seen by the threads that log. With Log.INFO,
   * logDebug prints nothing while logInfo and logError print.
   */
  private volatile int mLogLevel = Log.DEBUG;

  private LoggerExt() {
    super();
  }

  /**
   * @return the single logger
   */
  public static LoggerExt getInstance() {
    return INSTANCE;
  }

  /**
   * @param logLevel the lowest android.util.Log priority written: Log.DEBUG logs debug and up, Log.ASSERT only assert
   */
  public void setLogLevel(int logLevel) {
    mLogLevel = logLevel;
  }

  /** Logs a debug message. */
  public void logDebug(String tag, String message, Object... args) {
    log(Log.DEBUG, tag, message, args);
  }

  /** Logs an info message. */
  public void logInfo(String tag, String message, Object... args) {
    log(Log.INFO, tag, message, args);
  }

  /** Logs an error message. */
  public void logError(String tag, String message, Object... args) {
    log(Log.ERROR, tag, message, args);
  }

  private void log(int priority, String tag, String message, Object[] args) {
    if (priority >= mLogLevel) {
      // Without arguments the message goes out untouched; with them MessageFormat runs, so "{0}
      // failed" with "x" gives "x failed".
      Log.println(priority, tag, args.length == 0 ? message : MessageFormat.format(message, args));
    }
  }
}
