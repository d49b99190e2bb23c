/*
 * Checks under Robolectric how OldRentavikScriptAdaptor turns a parsed ResponseBean into a banner
 * WebView or a fullscreen launch, and which listener callbacks it sends. Every adaptor is built
 * through the static adaptor helper, which fills the params map before init. Callbacks land as
 * strings in mEvents, and assertions compare its toString form, so both the order and the count of
 * callbacks matter. Posted work runs only when idle moves the main looper's clock forward.
 * ScriptFullscreen.sIsShowing is static state that carries from one launch to the next.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.ResponseBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The script adaptor driven as RentavikView drives it: init with a parsed answer, listener set.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRentavikScriptAdaptorTest {
  /**
   * Answers use single quotes, which the JSONObject parser accepts, so they need no escaping
   * inside Java strings.
   */
  private static final String HTML = "{'data': {'data': '<p>ad</p>'}}";
  /**
   * Same content with isInterstital set to 1, one of the markers that makes precacheInterstitialAd
   * report didLoad with true.
   */
  private static final String HTML_INTERSTITIAL = "{'data': {'data': '<p>ad</p>', 'isInterstital': 1}}";
  /**
   * JUnit makes a new test instance for each test method, so events never carry from one test to
   * another.
   */
  private final List<String> mEvents = new ArrayList<String>();
  private Application mApp;

  @Before
  public void setUp() {
    mApp = RuntimeEnvironment.getApplication();
    // The show test leaves this static flag true, and a true flag blocks any later launch, so it
    // is cleared before every test.
    ScriptFullscreen.sIsShowing = false;
  }

  private OldRentavikScriptAdaptor adaptor(ContextWrapper context, String answer) throws Exception {
    // All adaptors in one test share the same list, so their callbacks interleave in mEvents in
    // the order they arrive.
    return adaptor(context, answer, new Recorder(mEvents));
  }

  /** Builds an adaptor as RentavikView does. */
  public static OldRentavikScriptAdaptor adaptor(Context context, String answer,
      IRentavikAdaptorListener listener) throws Exception {
    ResponseBean bean = new ResponseBean(new JSONObject(answer));
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(AbstractRentavikAdaptor.RESPONSE_BEAN_KEY, bean);
    // The bean's response data goes under its own key as well as inside the bean.
    params.put(AbstractRentavikAdaptor.RESPONSE_DATA_KEY, bean.getResponseData());
    params.put(AbstractRentavikAdaptor.VIEW_ID_KEY, "view");
    OldRentavikScriptAdaptor adaptor = new OldRentavikScriptAdaptor(context, "_test");
    // The listener is set before init, so the recorder receives every callback the adaptor sends
    // from then on.
    adaptor.setAdaptorListener(listener);
    adaptor.init(params);
    return adaptor;
  }

  /** Records the adaptor's callbacks. */
  public static final class Recorder implements IRentavikAdaptorListener {
    /**
     * Owned by the caller; the recorder only appends to it.
     */
    private final List<String> mEvents;

    public Recorder(List<String> events) {
      mEvents = events;
    }

    public void didLoad(String networkName, boolean isInterstitial) {
      mEvents.add("didLoad " + networkName + " " + isInterstitial);
    }

    public void failedToLoad(String networkName, boolean isInterstitial, String message) {
      // The message is dropped, so recorded strings do not depend on the WebView's error text.
      mEvents.add("failedToLoad " + networkName + " " + isInterstitial);
    }

    public void adWasClicked(String networkName, boolean isInterstitial) {
      // Clicks carry neither network nor interstitial flag; tests only count them.
      mEvents.add("clicked");
    }

    public void onCollapse(String networkName) {
      mEvents.add("collapse");
    }
  }

  private static void idle(long millis) {
    // Runs every task posted to the paused main looper that falls due within the given
    // milliseconds; idle(0) runs only tasks due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static void tap(ClickAwareWrapper wrapper) {
    // Both events share one timestamp and point (1, 1), and the DOWN then UP pair counts as one
    // click, as the two taps giving two clicked events show.
    long now = SystemClock.uptimeMillis();
    wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  @Test
  public void bannerLoadsContentOrGetsOrPostsTheUrlAndReportsPageResults() throws Exception {
    OldRentavikScriptAdaptor html = adaptor(mApp, HTML);
    ClickAwareWrapper wrapper = (ClickAwareWrapper) html.getNewAd();
    WebView view = (WebView) wrapper.getChildAt(0);
    // Nothing is loaded yet because the content is loaded from a posted task, not inside getNewAd.
    assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
    idle(100);
    // After 100 ms the HTML goes in through loadDataWithBaseURL. With no isInterstital the adaptor
    // is a banner.
    assertEquals("<p>ad</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
    assertEquals(RentavikAdType.BANNER_AD_TYPE, html.getAdType());

    // A url with dataType 3 is loaded with loadUrl, that is, fetched by GET.
    OldRentavikScriptAdaptor redirect = adaptor(mApp, "{'data': {'url': 'http://ad.test/r', 'dataType': 3}}");
    WebView redirectView = (WebView) ((ClickAwareWrapper) redirect.getNewAd()).getChildAt(0);
    // An answer with both a url and data is never loaded through loadUrl, which fits posting the
    // data to the url.
    OldRentavikScriptAdaptor post = adaptor(mApp, "{'data': {'url': 'http://ad.test/p', 'data': 'a=1'}}");
    WebView postView = (WebView) ((ClickAwareWrapper) post.getNewAd()).getChildAt(0);
    idle(100);
    assertEquals("http://ad.test/r", shadowOf(redirectView).getLastLoadedUrl());
    assertNull(shadowOf(postView).getLastLoadedUrl());

    // A finished page reports didLoad and a WebView error reports failedToLoad, both with false
    // for a banner. The redirect and post adaptors add nothing because their pages never finish
    // here.
    shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", "http://ad.test");
    assertEquals("[didLoad rentavikScript false, failedToLoad rentavikScript false]", mEvents.toString());
  }

  @Test
  public void clicksKeepTheFirstNavigationAndOpenIt() throws Exception {
    OldRentavikScriptAdaptor adaptor = adaptor(mApp, HTML);
    ClickAwareWrapper wrapper = (ClickAwareWrapper) adaptor.getNewAd();
    WebView view = (WebView) wrapper.getChildAt(0);
    // Produces the didLoad that comes first in the expected events.
    shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    // Returning true keeps the WebView from navigating. The adaptor keeps only this first url; the
    // second is swallowed but not kept.
    assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ad.test/landing"));
    assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ad.test/other"));
    // Each tap reports one click; the swallowed navigations report none themselves.
    tap(wrapper);
    tap(wrapper);
    assertEquals("[didLoad rentavikScript false, clicked, clicked]", mEvents.toString());
    // Opens the kept url with an ACTION_VIEW intent through the application context, so it shows
    // up as the next started activity.
    adaptor.getResponseHandler().handleResponse();
    Intent opened = shadowOf(mApp).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("http://ad.test/landing", opened.getDataString());
  }

  @Test
  public void fullscreenAnswersPrecacheAndOthersFail() throws Exception {
    // Each answer marks the ad as fullscreen in a different way: isInterstital 1, offer 1,
    // dataType 1, or dataType 2.
    String[] fullscreen = {HTML_INTERSTITIAL, "{'offer': 1, 'data': {'data': 'x'}}",
        "{'data': {'url': 'http://ad.test', 'dataType': 1}}", "{'data': {'url': 'http://ad.test', 'dataType': 2}}"};
    for (String answer : fullscreen) {
      // Precaching reports later from a posted task, so nothing is recorded until idle runs.
      adaptor(mApp, answer).precacheInterstitialAd();
    }
    // With offer and isInterstital both 0 and dataType 3, precaching fails, and failedToLoad still
    // carries true.
    adaptor(mApp, "{'offer': 0, 'data': {'data': 'x', 'isInterstital': 0, 'dataType': 3}}").precacheInterstitialAd();
    idle(100);
    // Callbacks arrive in the order the precache calls were made.
    assertEquals("[didLoad rentavikScript true, didLoad rentavikScript true, didLoad rentavikScript true, "
        + "didLoad rentavikScript true, failedToLoad rentavikScript true]", mEvents.toString());
  }

  @Test
  public void showLaunchesTheFullscreenActivityOnceAtATime() throws Exception {
    OldRentavikScriptAdaptor adaptor = adaptor(mApp, "{'data': {'url': 'http://ad.test/i', 'isInterstital': 1}}");
    // Called without any precache; the launch happens at once, with no looper idling.
    adaptor.showPrecachedInterstitialAd();
    Intent intent = shadowOf(mApp).getNextStartedActivity();
    assertEquals(RentavikFullscreenActivity.class.getName(), intent.getComponent().getClassName());
    // The intent carries ScriptFullscreen.IMPLEMENTATION_ID under the key "imlementationIdKey",
    // plus the url.
    assertEquals(ScriptFullscreen.IMPLEMENTATION_ID, intent.getStringExtra("imlementationIdKey"));
    assertEquals("http://ad.test/i", intent.getStringExtra("url"));
    assertTrue(ScriptFullscreen.sIsShowing);
    // The fullscreen params are registered under the url, so the launched activity can look up the
    // script params by that key.
    assertEquals("http://ad.test/i", RentavikFullscreenConfiguration.getFullscreenParams("http://ad.test/i")
        .getScriptsParams().getResponseData().getUrl());
    // The only callback is didLoad with true, and it has already arrived when show returns.
    assertEquals("[didLoad rentavikScript true]", mEvents.toString());

    // The flag is still true, so a second show starts no activity.
    adaptor.showPrecachedInterstitialAd();
    assertNull(shadowOf(mApp).getNextStartedActivity());
  }

  @Test
  public void launchWithoutActivityClearsTheFlagAndParams() throws Exception {
    ContextWrapper noActivities = new ContextWrapper(mApp) {
      @Override
      public void startActivity(Intent intent) {
        // Makes every launch fail as it would on a device with no matching activity.
        throw new ActivityNotFoundException("none");
      }
    };
    // No exception reaches the test, so the adaptor handles ActivityNotFoundException itself.
    adaptor(noActivities, "{'data': {'url': 'http://ad.test/n', 'isInterstital': 1}}").showPrecachedInterstitialAd();
    // The flag and the params registered for the url are both undone, so a later show can try
    // again.
    assertFalse(ScriptFullscreen.sIsShowing);
    assertNull(RentavikFullscreenConfiguration.getFullscreenParams("http://ad.test/n"));
  }

  @Test
  public void ormmaContentReportsReadyAndOneClickPerCollapseWithoutBorder() throws Exception {
    // Content that loads ormma.js makes getNewAd build an OrmmaView instead of a plain WebView.
    OldRentavikScriptAdaptor adaptor = adaptor(mApp, "{'data': {'data': '<script src=\"ormma.js\"></script>'}}");
    ClickAwareWrapper wrapper = (ClickAwareWrapper) adaptor.getNewAd();
    OrmmaView view = (OrmmaView) wrapper.getChildAt(0);
    // Zero padding means the wrapper draws no border around ORMMA content.
    assertEquals(0, wrapper.getPaddingLeft());
    OrmmaView.OrmmaBridge bridge = (OrmmaView.OrmmaBridge) shadowOf(view).getJavascriptInterface("ormma");
    // For ORMMA content, didLoad comes from the page's ready call rather than from onPageFinished.
    bridge.ready();
    // Two open calls and then a tap give a single clicked event: only one click is reported until
    // a collapse.
    bridge.open("http://ad.test/o");
    bridge.open("http://ad.test/o");
    idle(0);
    tap(wrapper);
    // Collapse goes through the adaptor's listener. It records "collapse", and the next tap counts
    // as a new click.
    adaptor.getAdaptorListener().onCollapse("rentavikScript");
    tap(wrapper);
    // An error after ready is still reported as failedToLoad.
    shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", "http://ad.test");
    assertEquals("[didLoad rentavikScript false, clicked, collapse, clicked, failedToLoad rentavikScript false]",
        mEvents.toString());
  }

  @Test
  public void answerWithoutUrlOrContentIsRefusedAndDestroyStopsMessages() throws Exception {
    try {
      // An answer with neither a url nor content makes init throw IllegalArgumentException.
      adaptor(mApp, "{'data': {'isInterstital': 1}}");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Script content is null", e.getMessage());
    }
    OldRentavikScriptAdaptor adaptor = adaptor(mApp, HTML_INTERSTITIAL);
    adaptor.precacheInterstitialAd();
    adaptor.getNewAd();
    // Destroying before the looper runs drops the posted precache result and the pending banner
    // load, so no callback and no activity follow.
    adaptor.destroy();
    idle(100);
    assertTrue(mEvents.isEmpty());
    assertNull(shadowOf(mApp).getNextStartedActivity());
  }
}
