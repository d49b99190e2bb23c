/*
 * Checks the fullscreen path for script interstitials. An OldRentavikScriptAdaptor is built from a
 * JSON answer and its precached ad is shown. The intent it starts is fed to a real
 * RentavikFullscreenActivity. The tests then inspect the view tree the activity sets as content,
 * its show timer, its cleanup on destroy, and the FullscreenParams defaults.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydevan.rentavik.RentavikDecorator;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OldRentavikScriptAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OldRentavikScriptAdaptorTest;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Script interstitials launched by the adaptor and shown by the fullscreen activity with the
 * game's close-button decorator.
 */
@RunWith(RobolectricTestRunner.class)
public class RentavikFullscreenActivityTest {

  @Before
  public void setUp() {
    // Reset so that a launch left showing by an earlier test does not carry over.
    ScriptFullscreen.sIsShowing = false;
    // The decorator supplies the close button; each test starts with it set up, and one test
    // removes it.
    RentavikDecorator.init(RuntimeEnvironment.getApplication());
  }

  /** Launches the answer as the adaptor does and builds the activity from its intent. */
  public static ActivityController<RentavikFullscreenActivity> launch(String answer) throws Exception {
    // Answers use single quotes, which org.json accepts. The Recorder gets an empty list of its
    // own that no test reads.
    OldRentavikScriptAdaptor adaptor = OldRentavikScriptAdaptorTest.adaptor(RuntimeEnvironment.getApplication(),
        answer, new OldRentavikScriptAdaptorTest.Recorder(new ArrayList<String>()));
    adaptor.showPrecachedInterstitialAd();
    // The adaptor starts the activity through the application, so its intent is read back from
    // there rather than launched for real.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).setup();
  }

  public static View content(RentavikFullscreenActivity activity) {
    // Child 0 of the content frame is what the activity set as its content view.
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void scriptInterstitialShowsCentredWithCloseButtonThatFinishesIt() throws Exception {
    RentavikFullscreenActivity activity = launch("{'data': {'data': '<p>ad</p>', 'isInterstital': 1}}").get();
    // With the decorator, the content is a RelativeLayout holding the centred ad web view first
    // and the close button second.
    RelativeLayout layout = (RelativeLayout) content(activity);
    WebView ad = (WebView) layout.getChildAt(0);
    ImageView close = (ImageView) layout.getChildAt(1);
    assertEquals("<p>ad</p>", shadowOf(ad).getLastLoadDataWithBaseURL().data);
    int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
    assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
    rules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
    assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
    assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
    assertFalse(activity.isFinishing());
    close.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void showTimeEndsTheAdAndDestroyLetsTheNextLaunch() throws Exception {
    ActivityController<RentavikFullscreenActivity> controller =
        launch("{'data': {'url': 'http://ad.test/u', 'isInterstital': 1, 'interstitialShowtime': 30}}");
    assertTrue(ScriptFullscreen.sIsShowing);
    // Showtime 30 is counted on the main looper's clock: the activity is still open at 29 s and
    // finishing at 30 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    assertFalse(controller.get().isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(controller.get().isFinishing());
    controller.pause().stop().destroy();
    // Destroy clears the showing flag and the stored params for the URL, so another interstitial
    // can be launched.
    assertFalse(ScriptFullscreen.sIsShowing);
    assertNull(RentavikFullscreenConfiguration.getFullscreenParams("http://ad.test/u"));
  }

  @Test
  public void afterDeinitTheAdShowsWithoutCloseButton() throws Exception {
    RentavikDecorator.deinit();
    // Without the decorator, the web view itself is the content, with no layout and no close
    // button.
    assertTrue(content(launch("{'data': {'data': '<p>ad</p>', 'isInterstital': 1}}").get()) instanceof WebView);
  }

  @Test
  public void unknownImplementationOrMissingParamsFinishAtOnce() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentavikFullscreenActivity.class);
    // An intent naming the script implementation, but with no params stored for its URL, finishes
    // at once.
    intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID).putExtra("url", "http://none");
    assertTrue(Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).create().get().isFinishing());
    RentavikFullscreenConfiguration.setFullscreenParams("http://none", new FullscreenParams());
    // With params stored, an implementation id the activity does not know still finishes it.
    intent.putExtra("imlementationIdKey", "video");
    assertTrue(Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).create().get().isFinishing());
  }

  @Test
  public void paramsKeepTheirDefaultsWhenNullIsSet() {
    FullscreenParams params = new FullscreenParams();
    // Null setters leave the defaults, so the getters still give 1800, 7000 and 4000.
    params.getScriptsParams().setInterstitialShowtime(null);
    params.getVideoParams().setHideCloseAfter(null);
    params.getVideoParams().setShowCloseAfter(null);
    assertEquals(1800, params.getScriptsParams().getInterstitialShowtime());
    assertEquals(7000, params.getVideoParams().getHideCloseAfter());
    assertEquals(4000, params.getVideoParams().getShowCloseAfter());
  }
}
