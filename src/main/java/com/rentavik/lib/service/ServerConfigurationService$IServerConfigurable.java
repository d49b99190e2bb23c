package com.rentavik.lib.service;

import java.util.Map;

/**
 * Takes the configuration that the ad server sends.
 */
public interface ServerConfigurationService$IServerConfigurable {
  void configure(Map<String, Object> config);

  /** @return true to get every configuration, false for the next one only */
  boolean isConstantRecepient();
}
