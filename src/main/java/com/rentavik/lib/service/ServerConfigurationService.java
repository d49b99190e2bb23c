/*
 * Broadcasts each server configuration to the registered recipients. configure takes a snapshot of
 * the list under the class lock and drops the one-shot recipients from the list. It then calls
 * every recipient in the snapshot on one new thread, outside the lock; isConstantRecepient is the
 * only recipient method called while the lock is held.
 */
package com.rentavik.lib.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands the ad server's configuration to its recipients.
 */
public final class ServerConfigurationService {
  /**
   * Takes the configuration that the ad server sends.
   */
  public interface IServerConfigurable {
    void configure(Map<String, Object> config);

    /** @return true to get every configuration, false for the next one only */
    boolean isConstantRecepient();
  }

  /**
   * Guarded by the class lock. Duplicates are allowed, so a recipient added twice is configured
   * twice, and remove takes out one occurrence.
   */
  private static final List<IServerConfigurable> RECIPIENTS =
      new ArrayList<IServerConfigurable>();

  private ServerConfigurationService() {
    super();
  }

  public static synchronized void addRecipient(IServerConfigurable recipient) {
    RECIPIENTS.add(recipient);
  }

  public static synchronized void removeRecipient(IServerConfigurable recipient) {
    RECIPIENTS.remove(recipient);
  }

  /**
   * Hands the configuration to every recipient on a configurator thread, then drops the
   * recipients that are not constant.
   */
  public static void configure(final Map<String, Object> config) {
    final List<IServerConfigurable> recipients;
    synchronized (ServerConfigurationService.class) {
      recipients = new ArrayList<IServerConfigurable>(RECIPIENTS);
      for (IServerConfigurable recipient : recipients) {
        if (!recipient.isConstantRecepient()) {
          RECIPIENTS.remove(recipient);
        }
      }
    }
    // The lock is released by now, so a recipient may add or remove recipients from within
    // configure. One added now waits for the next configuration.
    new ConfiguratorThreadFactory().newThread(new Runnable() {
      public void run() {
        for (IServerConfigurable recipient : recipients) {
          recipient.configure(config);
        }
      }
    }).start();
  }
}
