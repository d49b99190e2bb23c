/*
 * Drives one interstitial ad on top of the shared state in RentavikAdWrapperBase. A fetch request
 * hops to the UI thread to create or reuse a RentavikView, picks a zone and precaches an ad. The
 * SDK's listener callbacks then either show the ad, when autoplay was asked for, or hop back to
 * the GL thread to report the outcome through the native onInterstitialAdRequestCompleted with the
 * shared handle. The flags below carry choices between those steps.
 */
package com.cydevan.rentavik;

import android.os.Handler;
import android.util.Log;

import com.rentavik.lib.ui.RentavikView;
import com.cydevan.ka3d.App;

public class InterstitialAdWrapper extends RentavikAdWrapperBase
{
    InterstitialAdWrapper(final App theApp, final boolean isHD, final long handle, boolean loggingEnabled)
    {
        initializeWith(theApp, isHD, handle, loggingEnabled);
    }
    
    /**
     * The flag is read only when fetchAd creates a new view, so it must be set before that to
     * change the zone.
     */
    public void ignoreInitialRequest()
    {
        initialRequestIgnored = true;
    }
    
    public void requestVideoAd()
    {
        log("Requesting interstitial.");
        fetchAd(false);
    }
    
    public void requestAndShowVideo()
    {
        log("Requesting insterstitial with autoplay.");
        fetchAd(true);
    }
    
    public void showVideoAd()
    {
        log("Showing interstitial.");
        showAd();
    }
    
    /**
     * Implemented natively and always called with the shared m_handle; bSuccess is true only from
     * didPrecacheAd when no autoplay is pending.
     */
    protected native void onInterstitialAdRequestCompleted(long handle, boolean bSuccess);
    
    boolean initialRequestIgnored = false;
    /**
     * Set after the first reuse of a view, so the first reuse picks zone 3 and every later reuse
     * picks zone 1.
     */
    boolean subsequentZoneUsed = false;
    /**
     * Carries the autoplay choice from fetchAd to didPrecacheAd, which clears it once it has acted
     * on it.
     */
    boolean autoplayPending = false;
    
    /**
     * Asks the view to display on the UI thread, doing nothing if no view exists, and separately
     * queues a false completion to the GL thread; the two runnables run on different threads, so
     * their relative order is not fixed.
     */
    final void showAd()
    {
        m_app.runOnUiThread(new Runnable() {
            public void run() {
                if (m_adView != null)
                {
                    m_adView.sendRequestForAd();
                }
            }});
        
        m_app.runOnGLThread(new Runnable() {
            public void run() {
                onInterstitialAdRequestCompleted(m_handle, false);
            }});
    }
    
    /**
     * All view work happens inside the UI runnable; autoplay is final so the runnable sees the
     * caller's choice.
     */
    private void fetchAd(final boolean autoplay)
    {
        android.util.Log.d("-------ADS", "GL RUNNING FETCH AD");
        m_app.runOnUiThread(new Runnable() {
            public void run() {
                android.util.Log.d("-------ADS", "UI RUNNING FETCH AD");

                // Create a new view or reuse the old one
                if (m_adView == null)
                {
                    // A new view resets m_PubTargetGivenToView so targeting is sent to it again.
                    // Test zones are used whenever logging is on, since USE_TEST_ZONES returns the
                    // logging flag. Example: with logging off and ignoreInitialRequest called, the
                    // view gets zone 1; without that call it gets zone 2.
                    m_adView = new RentavikView(m_app);
                    m_PubTargetGivenToView = false;
                    m_adView.setPublisherId(m_IsHDDevice ? PUBLISHER_ID_HD : PUBLISHER_ID);
                    log("Using initial zone id.");
                    if (USE_TEST_ZONES())
                    {
                        if (initialRequestIgnored)
                        	   m_adView.setZoneId(m_IsHDDevice ? "YOUR_TEST_ZONE_ID_1" : "YOUR_TEST_ZONE_ID_1");
                        else
							m_adView.setZoneId(m_IsHDDevice ? "YOUR_TEST_ZONE_ID_2" : "YOUR_TEST_ZONE_ID_2");
                    }
                    else
                    {
                    	if (initialRequestIgnored)
                            m_adView.setZoneId(m_IsHDDevice ? "YOUR_ZONE_ID_1" : "YOUR_ZONE_ID_1");
                        else
						    m_adView.setZoneId(m_IsHDDevice ? "YOUR_ZONE_ID_2" : "YOUR_ZONE_ID_2");	
                    }
                    
                    m_adView.setRentavikViewId("Rentavik_Interstitial_Ad");
                    m_adView.setRentavikAdListener(InterstitialAdWrapper.this);
                }
                else
                {
                    // The view is reused because it was not destroyed; subsequentZoneUsed is set
                    // only after the choice, so it selects zone 3 once.
                    log("Using subsequent zone id.");
                    if (USE_TEST_ZONES())
                    {                
                        if (subsequentZoneUsed)
                            m_adView.setZoneId(m_IsHDDevice ? "YOUR_TEST_ZONE_ID_1" : "YOUR_TEST_ZONE_ID_1");
                        else
                            m_adView.setZoneId(m_IsHDDevice ? "YOUR_TEST_ZONE_ID_3" : "YOUR_TEST_ZONE_ID_3");
                    }
                    else
                    {
                        if (subsequentZoneUsed)
	                        m_adView.setZoneId(m_IsHDDevice ? "YOUR_ZONE_ID_1" : "YOUR_ZONE_ID_1");
                        else
					        m_adView.setZoneId(m_IsHDDevice ? "YOUR_ZONE_ID_3" : "YOUR_ZONE_ID_3");
                    }
                    subsequentZoneUsed = true;
                }
                
                // Set the pub targeting params
			    if (!m_PubTargetGivenToView && 
			    	 m_PubTarget != null && 
			    	 m_PubTarget.length() > 0)
			    {
			    	// Targeting is handed to each view once; if the async string arrives after the
			    	// first fetch, the next fetch on the same view delivers it.
			    	log("Setting app presence targeting params:" + m_PubTarget);
			    	m_PubTargetGivenToView = true;
			    	m_adView.setPubTargetingParams(m_PubTarget);
			    }
			                
                // Set before precacheAd, whose callback reads it.
                autoplayPending = autoplay;
                
                m_adView.precacheAd();
            }});
    }
    
    
    // Overridden ad listener callbacks
    @Override
    public void didPrecacheAd(String adNetworkName)
    {
        log("Interstitial ready.");
        // With autoplay, the ad is shown after 500 ms via a Handler bound to the current thread's
        // looper, and no success is reported; showAd itself posts a false completion.
        if (autoplayPending)
        {
            autoplayPending = false;
            
            new Handler().postDelayed(new Runnable() {public void run() {
                showAd();
            }}, 500);
        }
        else
        {        
            // Without autoplay, success goes to native code on the GL thread.
            m_app.runOnGLThread(new Runnable() {
                public void run() {
                    onInterstitialAdRequestCompleted(m_handle, true);
                }});
        }
    }
    
    @Override
    public void failedToDisplayAds()
    {
        // Failure is reported as false on the GL thread, the same as a throttled request.
        log("Failed to get an interstitial.");
        m_app.runOnGLThread(new Runnable() {
            public void run() {
                onInterstitialAdRequestCompleted(m_handle, false);
            }});
    }
    
    @Override
    public void requestThrottled(int position)
    {
        log("Interstitial request throttled.");
        m_app.runOnGLThread(new Runnable() {
            public void run() {
                onInterstitialAdRequestCompleted(m_handle, false);
            }});
    }
}
