/*
 * Runs an interstitial round trip under Robolectric. A local AdServer serves the zones, and the
 * wrapper requests and shows an ad. The test builds the fullscreen activity from the intent that
 * was started, clicks its close control and then makes a second request. Results reach the test
 * through mResults: the overridden native callback fills it, and nextResult drains it while
 * advancing the main looper, so each step waits for the one before it.
 */
package com.cydevan.rentavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServer;

import com.cydevan.ka3d.App;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's side, run under Robolectric with mvn -q -Pexample test: the ad-server stand-in
 * serves the test zones; the game requests an interstitial, shows it, closes it with the close
 * button and requests the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Hands each request outcome from the callback to the test thread; the queue is unbounded, so
   * add never blocks.
   */
  private final BlockingQueue<Boolean> mResults = new LinkedBlockingQueue<Boolean>();

  @Test
  public void run() throws Exception {
    AdServer server = new AdServer();
    // Both properties are set before the App activity is built, because RentavikSdk.init reads
    // rentavik.server when it runs and an unset property falls back to the default server.
    System.setProperty("rentavik.server", server.getUrl());
    System.setProperty("rentavik.rewards.bridge", server.getUrl() + "/lib/pd/rewards_bridge_android_v1.js");
    App app = Robolectric.buildActivity(App.class).setup().get();

    // The native side of the game: it hears whether a request succeeded.
    InterstitialAdWrapper wrapper = new InterstitialAdWrapper(app, false, 1L, true) {
      @Override
      protected void onInterstitialAdRequestCompleted(long handle, boolean success) {
        System.out.println("   native onInterstitialAdRequestCompleted(" + handle + ", " + success + ")");
        mResults.add(success);
      }
    };

    wrapper.requestVideoAd();
    System.out.println("1. request for YOUR_TEST_ZONE_ID_2 reported to native: " + nextResult());

    wrapper.showVideoAd();
    System.out.println("2. show reported to native: " + nextResult());
    // Under Robolectric the show only records the activity as started, so the test takes that
    // intent and builds the activity from it itself.
    Intent intent = shadowOf(app).getNextStartedActivity();
    System.out.println("   show launched " + intent.getComponent().getShortClassName());
    RentavikFullscreenActivity ad = Robolectric.buildActivity(RentavikFullscreenActivity.class, intent)
        .setup().get();
    ViewGroup content = (ViewGroup) ad.getWindow().getDecorView().findViewById(android.R.id.content);
    ViewGroup decorated = (ViewGroup) content.getChildAt(0);
    System.out.println("   its content carries the close button: " + decorated.getChildAt(1));

    // Clicking the decorated view's second child should finish the activity, and isFinishing on
    // the next line reports whether it did.
    decorated.getChildAt(1).performClick();
    System.out.println("3. tap on the close button finished the activity: " + ad.isFinishing());

    wrapper.requestVideoAd();
    System.out.println("4. request for YOUR_TEST_ZONE_ID_3 (first reuse) reported to native: " + nextResult());
    server.stop();
  }

  /**
   * Each of up to 1000 rounds advances the main looper by 10 ms, so posted work and callbacks run,
   * and then polls for 10 ms. That gives about 10 s of looper time before the method returns null.
   */
  private Boolean nextResult() throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
      Boolean result = mResults.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
}
