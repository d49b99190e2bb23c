package com.rentavik.lib.cache;

import java.io.File;

/**
 * A cache of resources kept on disk.
 * @param <T> what getResource gives
 */
public interface ICache<T> {
  /** Gets the resource stored under the key. */
  T getResource(String key);

  /** @return how long a cached file lives, in milliseconds; 0 for ever */
  long getTtl();

  /** @return the folder of the cached files */
  File getCacheDir();

  /** Frees what the cache holds. */
  void release();
}
