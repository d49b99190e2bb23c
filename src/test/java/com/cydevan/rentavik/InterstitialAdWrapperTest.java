/*
 * Exercises InterstitialAdWrapper end to end. A local AdServer records every HTTP request line,
 * and the game activity is built anew for each test. An anonymous subclass puts each completion,
 * with its handle, success and thread name, into a blocking queue. The helpers idle the main
 * looper while polling that queue, because answers are posted to the main looper, which
 * Robolectric runs only when idled.
 */
package com.cydevan.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import com.cydevan.ka3d.App;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's jobs through InterstitialAdWrapper, against the ad-server stand-in; the host's native
 * callback is overridden and records each result with the thread it came on.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdWrapperTest {
  /**
   * The targeting parameter as it appears, URL-encoded, in every ad request line.
   */
  private static final String TARGETING = "targeting=apps%3Dpuzzle%2Carcade";
  private AdServer mServer;
  private ActivityController<App> mController;
  private App mApp;
  private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();

  @Before
  public void setUp() throws Exception {
    // The wrapper keeps its first initialisation in statics: each test starts a new game.
    Field initialized = RentavikAdWrapperBase.class.getDeclaredField("initialized");
    initialized.setAccessible(true);
    initialized.set(null, false);
    // Cleared so newWrapper can tell when this game's targeting fetch has finished.
    RentavikAdWrapperBase.m_PubTarget = null;
    ScriptFullscreen.sIsShowing = false;
    mServer = new AdServer();
    // Set before the activity is built, so the server URL is in place when the game starts.
    System.setProperty("rentavik.server", mServer.getUrl());
    mController = Robolectric.buildActivity(App.class).setup();
    mApp = mController.get();
  }

  @After
  public void tearDown() {
    mServer.stop();
  }

  private InterstitialAdWrapper newWrapper() throws InterruptedException {
    // Handle 42 is echoed in every result; the other constructor arguments are passed as they
    // stand.
    InterstitialAdWrapper wrapper = new InterstitialAdWrapper(mApp, false, 42L, true) {
      @Override
      protected void onInterstitialAdRequestCompleted(long handle, boolean success) {
        mResults.add(handle + " " + success + " on " + Thread.currentThread().getName());
      }
    };
    // Waits up to about five seconds (500 × 10 ms) for the targeting string, then returns the
    // wrapper even if none arrived.
    for (int i = 0; i < 500 && RentavikAdWrapperBase.m_PubTarget == null; i++) {
      Thread.sleep(10);
    }
    return wrapper;
  }

  private String nextResult() throws InterruptedException {
    // Each round runs 10 ms of main-looper time, then waits 10 ms for a result. After 500 empty
    // rounds it gives null, which fails the caller's assertEquals.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      String result = mResults.poll(10, TimeUnit.MILLISECONDS);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  private List<String> adRequests() {
    List<String> result = new ArrayList<String>();
    for (String line : mServer.getRequests()) {
      // Keeps only ad requests, so other lines such as the targeting fetch do not shift the
      // indexes the tests use.
      if (line.startsWith("GET /ad?")) {
        result.add(line);
      }
    }
    return result;
  }

  @Test
  public void requestOnInterstitialZoneReportsSuccessOnGLThread() throws Exception {
    newWrapper().requestVideoAd();
    assertEquals("42 true on " + App.GL_THREAD_NAME, nextResult());
    assertEquals("GET /ad?pub=YOUR_RENTAVIK_PUBLISHER_ID&zone=YOUR_TEST_ZONE_ID_2&" + TARGETING,
        adRequests().get(0));
  }

  @Test
  public void ignoredInitialRequestTakesBannerZoneAndReportsFailure() throws Exception {
    InterstitialAdWrapper wrapper = newWrapper();
    wrapper.ignoreInitialRequest();
    wrapper.requestVideoAd();
    assertEquals("42 false on " + App.GL_THREAD_NAME, nextResult());
    assertTrue(adRequests().get(0).contains("zone=YOUR_TEST_ZONE_ID_1&"));
  }

  @Test
  public void reusesTakeTheSubsequentZonesWithPublisherAndTargeting() throws Exception {
    InterstitialAdWrapper wrapper = newWrapper();
    assertTrue(mServer.getRequests().contains("GET /targeting?org=YOUR_RENTAVIK_ORGANIZATION_ID"));
    // Zones and results expected for four consecutive requests: each call takes the next zone,
    // ending on zone 1 twice, and only the first two succeed.
    String[] zones = {"YOUR_TEST_ZONE_ID_2", "YOUR_TEST_ZONE_ID_3", "YOUR_TEST_ZONE_ID_1", "YOUR_TEST_ZONE_ID_1"};
    boolean[] expected = {true, true, false, false};
    for (int i = 0; i < zones.length; i++) {
      wrapper.requestVideoAd();
      assertEquals("42 " + expected[i] + " on " + App.GL_THREAD_NAME, nextResult());
      assertEquals("GET /ad?pub=YOUR_RENTAVIK_PUBLISHER_ID&zone=" + zones[i] + "&" + TARGETING,
          adRequests().get(i));
    }
  }

  @Test
  public void showDisplaysThePrecachedAdAndReportsFalse() throws Exception {
    InterstitialAdWrapper wrapper = newWrapper();
    wrapper.requestVideoAd();
    nextResult();
    wrapper.showVideoAd();
    assertEquals("42 false on " + App.GL_THREAD_NAME, nextResult());
    Intent started = shadowOf(mApp).getNextStartedActivity();
    assertEquals(RentavikFullscreenActivity.class.getName(), started.getComponent().getClassName());
    // The show uses the precached ad, so no second ad request is sent.
    assertEquals(1, adRequests().size());
  }

  @Test
  public void autoplayShowsHalfASecondAfterThePrecacheAndReportsOnlyFalse() throws Exception {
    newWrapper().requestAndShowVideo();
    // About 300 ms of looper time pass here; the show is expected later, so no activity has
    // started yet.
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    assertNull(shadowOf(mApp).getNextStartedActivity());
    assertEquals("42 false on " + App.GL_THREAD_NAME, nextResult());
    assertNotNull(shadowOf(mApp).getNextStartedActivity());
    // The autoplay's precache success is not reported; the only result is the false from the show.
    assertNull(mResults.poll(200, TimeUnit.MILLISECONDS));
  }

  @Test
  public void requestWhileOneIsInFlightIsThrottled() throws Exception {
    InterstitialAdWrapper wrapper = newWrapper();
    wrapper.requestVideoAd();
    // Sent while the first is in flight. Its throttled false arrives before the first's true, and
    // only one ad request reaches the server.
    wrapper.requestVideoAd();
    assertEquals("42 false on " + App.GL_THREAD_NAME, nextResult());
    assertEquals("42 true on " + App.GL_THREAD_NAME, nextResult());
    assertEquals(1, adRequests().size());
  }

  @Test
  public void showWaitsWhileTheGameIsPausedAndDestroyReleasesTheView() throws Exception {
    InterstitialAdWrapper wrapper = newWrapper();
    wrapper.requestVideoAd();
    nextResult();
    mController.pause();
    wrapper.showVideoAd();
    // The show's result comes even while the game is paused; its value is not checked here.
    nextResult();
    assertNull(shadowOf(mApp).getNextStartedActivity());
    mController.resume();
    // Resuming replays the show that waited while the game was paused.
    assertNotNull(shadowOf(mApp).getNextStartedActivity());
    mController.pause().stop().destroy();
    // Destroying the activity must release the wrapper's view.
    assertNull(wrapper.m_adView);
  }
}
