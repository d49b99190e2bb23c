/*
 * When a cache is registered, deletes the files in its folder whose last-modified time is older
 * than its TTL; nothing is deleted later.
 */
package com.rentavik.lib.cache;

import java.io.File;

/**
 * Keeps the caches' folders clean.
 */
public final class CacheManager {

  private CacheManager() {
    super();
  }

  /**
   * Deletes the files in the cache's folder that are older than its TTL.
   */
  public static void registerCache(ICache<?> cache) {
    long ttl = cache.getTtl();
    File[] files = cache.getCacheDir().listFiles();
    // A ttl of 0 keeps every file; with a ttl of 60000, a file modified 61 s ago is deleted. A
    // null listing, as listFiles gives for a missing folder, is skipped.
    if (ttl > 0 && files != null) {
      long oldest = System.currentTimeMillis() - ttl;
      for (File file : files) {
        if (file.lastModified() < oldest) {
          file.delete();
        }
      }
    }
  }
}
