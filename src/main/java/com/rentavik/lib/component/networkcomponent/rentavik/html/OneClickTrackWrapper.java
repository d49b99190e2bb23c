/*
 * Passes ad events on to the wrapped listener, but lets only the first click through until a
 * collapse re-arms it. When always-track is set, every click passes.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.RentavikAdaptorListenerWrapper;
import com.rentavik.lib.component.IRentavikAdaptorListener;

final class OneClickTrackWrapper extends RentavikAdaptorListenerWrapper {
    private boolean mAllowedToTrack = true;
    private boolean mAlwaysTrack;

    OneClickTrackWrapper(IRentavikAdaptorListener listener) {
        super(listener);
    }

    @Override
    public void adWasClicked(String networkName, boolean isInterstitial) {
        // Example: two clicks with no collapse between them send one click; with always-track both
        // are sent.
        if(mAllowedToTrack || mAlwaysTrack)  {
            mAllowedToTrack = false;
            super.adWasClicked(networkName, isInterstitial);
        }
    }

    @Override
    public void onCollapse(String networkName) {
        // Re-arms tracking so that the next click after a collapse is reported.
        mAllowedToTrack = true;
        super.onCollapse(networkName);
    }
    boolean isAlwaysTrack() {
        return mAlwaysTrack;
    }

    void setAlwaysTrack(boolean alwaysTrack) {
        this.mAlwaysTrack = alwaysTrack;
    }

}
