/*
 * Exercises the offer-wall classes against a loopback AdServer, which serves test files and logs
 * each request line. Each test gets a fresh server on a new port in setUp, and tearDown stops it.
 * The rentavik.rewards.bridge system property is pointed at that server's copy of the bridge
 * script. JavaScriptCache fetches on its own worker thread, so tests wait on real threads: with
 * bounded queue polls, or by idling the main looper between short sleeps.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import com.cydevan.rentavik.RentavikDecorator;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivityTest;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingBarView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offer walls: the rewards view, its bridge script and the cache that fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsViewTest {
  /**
   * Served from the server's files, and also used to find the fetch in the request log.
   */
  private static final String BRIDGE = "/lib/pd/rewards_bridge_android_v1.js";
  private AdServer mServer;

  @Before
  public void setUp() throws Exception {
    mServer = new AdServer();
    // Set again for each test because every server gets a new port.
    System.setProperty("rentavik.rewards.bridge", mServer.getUrl() + BRIDGE);
  }

  @After
  public void tearDown() {
    mServer.stop();
  }

  @Test
  public void offerWallPageGetsTheBridgeScriptOnceFinished() throws Exception {
    RentavikDecorator.init(RuntimeEnvironment.getApplication());
    String url = mServer.getUrl() + "/offerwall.html";
    // An answer with a url and dataType 1 makes the fullscreen activity show a RewardsView inside
    // a RewardsViewLayout.
    Activity activity = RentavikFullscreenActivityTest.launch("{'data': {'url': '" + url + "', 'dataType': 1}}").get();
    ViewGroup decorated = (ViewGroup) RentavikFullscreenActivityTest.content((RentavikFullscreenActivity) activity);
    RewardsView view = ((RewardsViewLayout) decorated.getChildAt(0)).getRewardsView();
    assertEquals(url, shadowOf(view).getLastLoadedUrl());
    // The bridge script is fetched only after the page reports finished.
    shadowOf(view).getWebViewClient().onPageFinished(view, url);
    // Waits up to about 5 s (500 rounds of 10 ms). The fetch runs on another thread, so real time
    // must pass, and idling runs whatever it has posted to the main looper.
    for (int i = 0; i < 500 && shadowOf(view).getLastEvaluatedJavascript() == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("window.rewardsBridge"));
    // The request log shows the script came from the url set in the property.
    assertTrue(mServer.getRequests().contains("GET " + BRIDGE));
  }

  @Test
  public void contentGetsTheBridgeTagAfterHeadOrInANewHeadOrPage() {
    RewardsContentProvider provider = new RewardsContentProvider(RuntimeEnvironment.getApplication(), null);
    // BRIDGE_PATH is a full https url, as the next checks show.
    String tag = "<script src=\"" + RewardsContentProvider.BRIDGE_PATH + "\" type=\"text/javascript\"></script>";
    // When a head exists, the tag goes right after the opening head tag.
    assertEquals("<html><head>" + tag + "</head></html>", provider.prepareWrappedContent("<html><head></head></html>"));
    assertTrue(provider.prepareWrappedContent("<head>").startsWith("<head><script src=\"https://"));
    // Content with a body but no head gets a new head holding the tag, placed before the body.
    assertTrue(provider.prepareWrappedContent("<body>x</body>").matches("<head>.*" + "</script></head><body>x</body>"));
    String page = provider.prepareWrappedContent("<p>x</p>");
    // A bare fragment is wrapped in html, a new head with the tag, and a body.
    assertTrue(page.startsWith("<html><head>") && page.contains(tag) && page.endsWith("<p>x</p></body></html>"));
  }

  @Test
  public void pageControlsTheCloseButtonAndBackAndLifecycleReachTheWebView() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RewardsViewLayout layout = new RewardsViewLayout(activity);
    RewardsView view = layout.getRewardsView();
    // Child 1 of the layout is the close button that the page can hide or show.
    View close = layout.getChildAt(1);
    RewardsView.NativeControl bridge =
        (RewardsView.NativeControl) shadowOf(view).getJavascriptInterface(RewardsView.NATIVE_INTERFACE);
    // The bridge's calls change visibility through the main looper, so the looper must be idled
    // before checking.
    bridge.hide();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, close.getVisibility());
    bridge.show();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, close.getVisibility());

    // Without history the key is not consumed, so the activity handles back itself.
    assertFalse(layout.onKey(activity, KeyEvent.KEYCODE_BACK, null));
    shadowOf(view).setCanGoBack(true);
    // With history, back is consumed and turned into exactly one goBack on the WebView.
    assertTrue(layout.onKey(activity, KeyEvent.KEYCODE_BACK, null));
    assertEquals(1, shadowOf(view).getGoBackInvocations());

    // Each lifecycle call reaches the WebView's own onPause, onResume and destroy.
    layout.onPause(activity);
    layout.onResume(activity);
    layout.onDestroy(activity);
    assertTrue(shadowOf(view).wasOnPauseCalled() && shadowOf(view).wasOnResumeCalled()
        && shadowOf(view).wasDestroyCalled());
    // The close button finishes the activity the layout was made with.
    close.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void loadingBarShowsWhileThePageLoads() {
    RewardsView view = new RewardsView(RuntimeEnvironment.getApplication());
    // Starting a page adds a LoadingBarView as the view's first child; finishing removes it,
    // leaving no children.
    shadowOf(view).getWebViewClient().onPageStarted(view, "about:blank", null);
    assertTrue(view.getChildAt(0) instanceof LoadingBarView);
    shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    assertEquals(0, view.getChildCount());
  }

  @Test
  public void cacheLoadsFromServerOnceAndCachesNoFailure() throws Exception {
    final BlockingQueue<String> loaded = new LinkedBlockingQueue<String>();
    JavaScriptCache cache = new JavaScriptCache(RuntimeEnvironment.getApplication(),
        new JavaScriptCache.IResourceListener() {
          public void onResourceLoaded(String resource) {
            // LinkedBlockingQueue rejects null, so a null resource is queued as the string "null".
            loaded.add(String.valueOf(resource));
          }
        });
    String missing = mServer.getUrl() + "/missing.js";
    // The server answers 404, so the listener gets null and nothing is cached for that url.
    cache.getResource(missing);
    assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
    assertNull(cache.getFromCache(missing));

    String url = mServer.getUrl() + BRIDGE;
    cache.getResource(url);
    String script = loaded.poll(5, TimeUnit.SECONDS);
    assertTrue(script.startsWith("window.rewardsBridge"));
    // The script is stored in the cache directory under a file named after the url's hashCode.
    assertTrue(new File(cache.getCacheDir(), String.valueOf(url.hashCode())).exists());
    // With the server stopped, the same url is still answered from the cache, so only the missing
    // file and the first bridge fetch reach the server.
    mServer.stop();
    cache.getResource(url);
    assertEquals(script, loaded.poll(5, TimeUnit.SECONDS));
    assertEquals(2, mServer.getRequests().size());

    // After release, getResource gives no callback within 200 ms.
    cache.release();
    cache.getResource(url);
    assertNull(loaded.poll(200, TimeUnit.MILLISECONDS));
  }

  @Test
  public void releaseWhileALoadRunsEndsItQuietly() throws Exception {
    final BlockingQueue<Thread> worker = new LinkedBlockingQueue<Thread>();
    final BlockingQueue<Throwable> crashes = new LinkedBlockingQueue<Throwable>();
    JavaScriptCache cache = new JavaScriptCache(RuntimeEnvironment.getApplication(),
        new JavaScriptCache.IResourceListener() {
          public void onResourceLoaded(String resource) {
            // The listener runs on the cache's worker thread; this first load is used only to
            // capture that thread.
            worker.add(Thread.currentThread());
          }
        });
    cache.getResource(mServer.getUrl() + BRIDGE);
    Thread thread = worker.poll(5, TimeUnit.SECONDS);
    // Collects anything the worker throws, which would otherwise never reach the test.
    thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) {
        crashes.add(e);
      }
    });
    // Port 0 picks a free port. accept blocks until the worker connects, so release happens while
    // that request is in flight.
    try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      cache.getResource("http://127.0.0.1:" + slow.getLocalPort() + "/slow.js");
      try (Socket client = slow.accept()) {
        cache.release();
        // The answer arrives only after release, so the worker must end its load while released.
        client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("UTF-8"));
      }
    }
    // The worker must finish within 5 s without throwing.
    thread.join(5000);
    assertFalse(thread.isAlive());
    assertTrue(crashes.isEmpty());
  }
}
