/*
 * Tests two static registries. ServerConfigurationService hands a configuration map to registered
 * recipients on its own thread. CacheManager, when a cache is registered, deletes files in that
 * cache's directory that are older than its TTL.
 */
package com.rentavik.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.network.beans.ResponseBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The server's configuration and the caches' clean-up.
 */
public class ServerConfigurationServiceTest {
  /**
   * Recipients are called on another thread, so results pass through a blocking queue.
   */
  private final BlockingQueue<String> mReceived = new LinkedBlockingQueue<String>();

  private ServerConfigurationService.IServerConfigurable recipient(final String name, final boolean constant) {
    return new ServerConfigurationService.IServerConfigurable() {
      public void configure(Map<String, Object> config) {
        Thread thread = Thread.currentThread();
        // Thread name and priority are recorded to prove where the call ran.
        mReceived.add(name + " " + config + " on " + thread.getName() + " " + thread.getPriority());
      }

      public boolean isConstantRecepient() {
        // Decides whether the recipient keeps getting later configurations or only the next one.
        return constant;
      }
    };
  }

  @Test
  public void answerConfigReachesRecipientsOnTheConfiguratorThreadAndOnceForNonConstant() throws Exception {
    ServerConfigurationService.addRecipient(recipient("constant", true));
    ServerConfigurationService.addRecipient(recipient("once", false));
    Map<String, Object> config = new ResponseBean(new JSONObject("{'config': {'cacheTtl': 0}}")).getConfig();
    ServerConfigurationService.configure(config);
    // Recipients run in registration order, on the thread named "Configurator's thread" with
    // priority 1, the lowest Java thread priority.
    assertEquals("constant {cacheTtl=0} on Configurator's thread 1", mReceived.poll(5, TimeUnit.SECONDS));
    assertEquals("once {cacheTtl=0} on Configurator's thread 1", mReceived.poll(5, TimeUnit.SECONDS));
    // The second configuration reaches only the constant recipient; the other one was dropped
    // after its first call.
    ServerConfigurationService.configure(config);
    assertTrue(mReceived.poll(5, TimeUnit.SECONDS).startsWith("constant"));
    assertEquals(null, mReceived.poll(200, TimeUnit.MILLISECONDS));
  }

  @Test
  public void registeredCacheLosesFilesOlderThanItsTtl() throws Exception {
    final File dir = Files.createTempDirectory("cache").toFile();
    File old = new File(dir, "old");
    File fresh = new File(dir, "fresh");
    assertTrue(old.createNewFile() && fresh.createNewFile());
    // Makes this file 120 s old.
    old.setLastModified(System.currentTimeMillis() - 120000);
    // A TTL of 0 deletes nothing.
    CacheManager.registerCache(cache(dir, 0));
    assertTrue(old.exists());
    // With a TTL of 60 s, the 120 s old file goes and the new one stays.
    CacheManager.registerCache(cache(dir, 60000));
    assertFalse(old.exists());
    assertTrue(fresh.exists());
  }

  private static ICache<Void> cache(final File dir, final long ttl) {
    return new ICache<Void>() {
      public Void getResource(String key) {
        return null;
      }

      public long getTtl() {
        return ttl;
      }

      public File getCacheDir() {
        return dir;
      }

      public void release() {
      }
    };
  }
}
