/*
 * Callbacks an ORMMA view makes for load errors, notifications, readiness and clicks, each
 * carrying a log tag.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Receives what an ORMMA creative reports.
 */
public interface ORMMAListener {
  void onReceivedError(String logTag, int code, String description);

  void onDefaultNotify(String logTag, String message);

  void onErrorNotify(String logTag, String message);

  /** The creative has loaded. */
  void onReady(String logTag);

  /** The creative was clicked. */
  void onClick(String logTag);
}
