/*
 * Holds the state and SDK setup shared by the ad wrappers and acts as the SDK's listener. The
 * first wrapper built fills process-wide statics (app, HD flag, native handle, logging, density).
 * On the UI thread it then starts the SDK, sets its log level, registers the fullscreen decorator,
 * and asks asynchronously for a targeting string that lands in the static m_PubTarget. Each
 * instance registers for activity lifecycle events to pause, resume and destroy its own
 * RentavikView. Listener methods default to no-ops or warning logs that subclasses override.
 */
package com.cydevan.rentavik;

import android.content.Intent;
import android.util.Log;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.apptracking.AppTrackingManager;
import com.rentavik.lib.feature.apptracker.IAppTrackingListener;
import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;
import com.cydevan.ka3d.App;
import com.cydevan.ka3d.IActivityListener;

public class RentavikAdWrapperBase implements IAppTrackingListener, IRentavikAdListener, IActivityListener
{
	protected final static String PUBLISHER_ID = "YOUR_RENTAVIK_PUBLISHER_ID"; // The same as in HD
	protected final static String PUBLISHER_ID_HD = "YOUR_RENTAVIK_PUBLISHER_ID";
	protected static final String ORGANIZATION_ID = "YOUR_RENTAVIK_ORGANIZATION_ID";
	
	/**
	 * One flag drives three switches: wrapper logging, SDK debug logging, and test versus
	 * production zones. Turning logging on therefore also selects the test zones.
	 */
	private static boolean loggingEnabled = true; // Inited in ::initialize()
	protected static final boolean ENABLE_LOGGING() { return loggingEnabled; }
	protected final static boolean USE_TEST_ZONES() { return loggingEnabled; }
	protected final static boolean ENABLE_RENTAVIK_LOGGING() { return loggingEnabled; }
    
    private static boolean initialized = false;
    
    /**
     * Captured once at initialization; 0 until the first wrapper is built.
     */
    private static float adScalingDensity;
    public static float getAdScalingDensity() { return adScalingDensity; }
    
    /**
     * The only per-instance ad state besides m_PubTargetGivenToView; the statics below are shared
     * by every wrapper and set once.
     */
    protected RentavikView m_adView = null;
    protected static App m_app = null;
    protected static boolean m_IsHDDevice = false;
    protected static long m_handle = 0L;
    protected boolean m_PubTargetGivenToView = false;
    protected static String m_PubTarget = null;
    
    /**
     * Subclass constructors call this. Activity-listener registration happens for every instance,
     * while initialize acts only the first time.
     */
    protected final void initializeWith(App theApp, boolean isHD, long handle, boolean loggingEnabled)
    {
        initialize(theApp, isHD, handle, loggingEnabled);
        m_app.registerActivityListener(this);
        log(getClass().getSimpleName() + " created, using " + (isHD ? "HD" : "NON-HD") + " ad channel.");
    }
    
    private final void initialize(App theApp, boolean isHD, long handle, boolean _loggingEnabled)
    {
        // Only the first call's arguments count; later wrappers passing a different handle, HD
        // flag or logging flag still use the first values.
        if (!initialized)
        {
            loggingEnabled = _loggingEnabled;
            m_app = theApp;
            m_IsHDDevice = isHD;
            m_handle = handle;
            adScalingDensity = m_app.getResources().getDisplayMetrics().density;
            initialized = true;
            
            log(USE_TEST_ZONES() ? "Using TEST zones" : "Using PRODUCTION Zones");
        
            // Running these method only on the UI thread.
            m_app.runOnUiThread(new Runnable() {
                public void run() {
			
                    RentavikSdk.init(m_app.getApplicationContext());	
			
                    log("Setting Rentavik logging to: " + ENABLE_RENTAVIK_LOGGING());
                    // The SDK logger logs from debug up when logging is on, and only asserts when it is off.
                    if (ENABLE_RENTAVIK_LOGGING())
                    {
                        LoggerExt.getInstance().setLogLevel(Log.DEBUG);
                    }
                    else
                    {
                         LoggerExt.getInstance().setLogLevel(Log.ASSERT);
                    }
                    log("ADS, RENTAVIK SDK USED, version: " + RentavikSdk.getSdkVersion());
                    
                    log("Initializing Rentavik Decorator");
                    RentavikDecorator.init(m_app.getApplicationContext());	// Register custom fullscreen ad view
			
                    // Fetch the app-presence targeting parameters once
                    log("Requesting app presence based targeting from Rentavik. AppTrackingManager.getPubTargetingStringAsync()");
                    // The string arrives later in getPubTargetingStringComplete, with this wrapper
                    // as the listener.
                    final AppTrackingManager appTrackingManager = new AppTrackingManager();
                    appTrackingManager.getPubTargetingStringAsync(m_app, ORGANIZATION_ID, RentavikAdWrapperBase.this);
                }
            });
        }
    }
    
    /**
     * The view is destroyed and nulled on the UI thread, so a later fetchAd creates a fresh view
     * and sends targeting again.
     */
    public void destroy()
    {
        log("Destroying the ad wrapper.");
        m_app.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (m_adView != null)
                {
                    m_adView.destroy();
                    m_adView = null;
                }
            }});
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onResume() {
        // The view is forwarded lifecycle events only if it exists; this does nothing before the
        // first fetch or after destroy.
        if (m_adView != null) {
            m_adView.onShowActivity();
        }
    }

    @Override
    public void onPause() {
        if (m_adView != null) {
            m_adView.onHideActivity();
        }
    }

    @Override
    public synchronized void onDestroy() {
       destroy();
    }
    
    
    // Listener callback for appPresence targeting params
    @Override
    public void getPubTargetingStringComplete(String data) {
        log("Ad targeting string received:" + data);
        // Stored statically for all wrappers; fetchAd skips targeting while this is null or empty.
        m_PubTarget = data;
    }

    // Ad listener callbacks
    @Override public void attemptingToLoad(String adNetworkName) { }
    @Override public void failedToLoad(String adNetworkName) { }
    @Override public void didLoad(String adNetworkName, boolean isFullscreen) { }
    
    /**
     * Subclasses override this and the next two callbacks; the base only logs a warning.
     */
    @Override
    public void didPrecacheAd(String adNetworkName)
    {
        // Override!
        log("WARNING: should override this method didPrecacheAd() in subclass");
    }
    
    @Override
    public void failedToDisplayAds()
    {
        // Override!
        log("WARNING: should override this method failedToDisplayAds() in subclass");
    }
    
    @Override
    public void requestThrottled(int position)
    {
        // Override!
        log("WARNING: should override this method requestThrottled() in subclass");
    }
    
    @Override public void adNetworkPresentFullScreen(String adNetworkName) { }
    @Override public void adNetworkDismissFullScreen(String adNetworkName) { }
    @Override public void adNetworkWasClicked(String adNetworkName) { }
    @Override public void startRequestToServer() { }
    @Override public void finishRequestToServer() { }
    
 // Rich media ad listener callbacks
    @Override
    public void onCollapse()
    {
        log("BurstleAdWrapperBase::onCollapse()");
    }

    @Override
    public void onExpand(boolean expanded)
    {
        log("BurstleAdWrapperBase::onExpand()");
    }
    
    @Override
    public void onHide()
    {
        log("BurstleAdWrapperBase::onHide()");
    }

    @Override
    public void onShow()
    {
        log("BurstleAdWrapperBase::onShow()");
    }
    
    @Override
    public void viewDidChangeSize(AdSize oldSize, AdSize newSize)
    {
        log("IRentavikRichMedia::viewDidChangeSize()");
    }
    
    /**
     * Tagged with the concrete subclass name; nothing is written when logging is off.
     */
    protected void log(String message)
    {
        if (ENABLE_LOGGING())
        {
            Log.i(getClass().getSimpleName(), message);
        }
    }
}
