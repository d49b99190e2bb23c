package com.rentavik.lib.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands the ad server's configuration to its recipients.
 */
public final class ServerConfigurationService {
  private static final List<ServerConfigurationService$IServerConfigurable> RECIPIENTS =
      new ArrayList<ServerConfigurationService$IServerConfigurable>();

  private ServerConfigurationService() {
    super();
  }

  public static synchronized void addRecipient(ServerConfigurationService$IServerConfigurable recipient) {
    RECIPIENTS.add(recipient);
  }

  public static synchronized void removeRecipient(ServerConfigurationService$IServerConfigurable recipient) {
    RECIPIENTS.remove(recipient);
  }

  /**
   * Hands the configuration to every recipient on a configurator thread, then drops the
   * recipients that are not constant.
   */
  public static void configure(final Map<String, Object> config) {
    final List<ServerConfigurationService$IServerConfigurable> recipients;
    synchronized (ServerConfigurationService.class) {
      recipients = new ArrayList<ServerConfigurationService$IServerConfigurable>(RECIPIENTS);
      for (ServerConfigurationService$IServerConfigurable recipient : recipients) {
        if (!recipient.isConstantRecepient()) {
          RECIPIENTS.remove(recipient);
        }
      }
    }
    new ConfiguratorThreadFactory().newThread(new Runnable() {
      public void run() {
        for (ServerConfigurationService$IServerConfigurable recipient : recipients) {
          recipient.configure(config);
        }
      }
    }).start();
  }
}
