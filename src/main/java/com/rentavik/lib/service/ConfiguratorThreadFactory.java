/*
 * Creates threads for an executor, each given a lowered priority through a utility call and the
 * same fixed name.
 */
package com.rentavik.lib.service;

import com.rentavik.lib.util.Utils;

import java.util.concurrent.ThreadFactory;

final class ConfiguratorThreadFactory implements ThreadFactory {

  /* (non-Javadoc)
   * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
   */
  @Override
  public Thread newThread(Runnable r) {
    Thread theThread = new Thread(r);
    Utils.lowerThreadPriority(theThread);
    // Every thread from this factory gets this identical name, so thread dumps cannot tell them
    // apart by name.
    theThread.setName("Configurator's thread");
    return theThread;
  }

}
