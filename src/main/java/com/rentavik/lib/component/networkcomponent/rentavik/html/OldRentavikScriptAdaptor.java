/*
 * Shows a script or URL ad creative, either as a web view banner wrapped for click tracking or as
 * a fullscreen activity. checkParameters reads the response, works out fullscreen mode and
 * requires script content when there is no URL. getNewAd then builds the web view and posts a load
 * message, or posts a launch message, to OldRentavikScriptAdaptorHandler. setAdaptorListener must
 * run before a banner is built, because createComponent configures the click wrapper it installs.
 * The UrlProvider is shared by the web client, the click handler and the fullscreen launch, so a
 * recorded click URL becomes the URL they all read.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.ScriptsParams;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Shows script or URL creatives either as a wrapped web view banner or through a fullscreen
 * activity. Loading work is posted to OldRentavikScriptAdaptorHandler rather than run inline.
 */
public final class OldRentavikScriptAdaptor extends AbstractRentavikAdaptor {

    /**
     * These values travel in Message.arg1 and are switched on by OldRentavikScriptAdaptorHandler,
     * so each must stay distinct.
     */
    static final int ACTION_HANDLE_AD = 0;
    static final int ACTION_HANDLE_INTERSTITIAL = 1;
    static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE =2;
    /** rentavikScript*/
    public static final String NETWORK_NAME = "rentavikScript";
    private static final String TAG = "RentavikScriptAdaptor";
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Bound to the constructing thread's Looper; every action is posted with a 100 ms delay, and
     * destroy drops it.
     */
    private Handler mHandler;
    /**
     * Set by setAdaptorListener and read by createComponent, so a banner built before a listener
     * is set has no wrapper to configure.
     */
    private OneClickTrackWrapper mClickTrackWrapper;
    private ActivtyLauncher mActivityLauncher;
    /**
     * Created only on the banner path; the handler's load step writes into it, so it must exist
     * before ACTION_HANDLE_AD runs.
     */
    WebViewFactory mViewHolder;
    UrlProvider mUrlProvider;
    /**
     * Holds the same response data as mDataToPost; beforeLaunch clears only this copy, after
     * handing it to the fullscreen parameters.
     */
    String mScriptContent;
    String mDataToPost;
    boolean mIsFullscreen;

    /**
     * Constructor
     *
     * @param ctx the provided {@link Context}
     * @param vidSuffix the provided suffix
     */
    public OldRentavikScriptAdaptor(Context ctx, String vidSuffix) {
        super(ctx, vidSuffix);
        mHandler = new OldRentavikScriptAdaptorHandler(this);
        mTag = TAG + vidSuffix;
    }

    @Override
    protected void checkParameters(Map<String, ?> params) {
        super.checkParameters(params);

        ResponseData resp = getResponseData();
        setFullscreen(resp);
        mUrlProvider = new UrlProvider(resp.getUrl());
        mScriptContent = resp.getData();
        mDataToPost = resp.getData();
        if (mUrlProvider.getUrl() == null) {
            Utils.checkNotNull(mScriptContent, "Script content is null");
        }
    }

    private void setFullscreen(ResponseData resp) {
        Integer resInter = resp.getIsInterstital();
        // A null flag compares false, so isInterstitial null with offer 1 gives fullscreen, and
        // both null gives a banner.
        mIsFullscreen = Integer.valueOf(1).equals(resInter);
        if (!mIsFullscreen) {
            Integer admFormatId = getFullResponse().getOffer();
            mIsFullscreen = Integer.valueOf(1).equals(admFormatId);
        }
        // Runs last so that rewards data types force fullscreen whatever the two flags said.
        configureByDataType();
    }

    @Override
    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        // The caller's listener is wrapped so that repeat clicks can be filtered before they reach
        // it.
        mClickTrackWrapper = new OneClickTrackWrapper(listener);
        super.setAdaptorListener(mClickTrackWrapper);
    }
    @Override
    public ITrackClickResponseHandler getResponseHandler() {
        // Each call builds a new handler that shares the live mUrlProvider, so it sees any URL the
        // web client recorded after a click.
        return new RentavikScriptTrackClickResponseHandler(getContext(),
                mResponseData, mUrlProvider, getFullResponse());
    }

    private void configureByDataType() {
        if(isRewardsView()) {
            mIsFullscreen = true;
        }
    }

    private boolean isRewardsView() {
        CreativeDataType dataType = Utils.getDataTypeByCode(getResponseData().getDataType());
        return dataType == CreativeDataType.OfferWall || dataType == CreativeDataType.CreativeDataType_offerpage;
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public View getNewAd() {
        Message msg = mHandler.obtainMessage();
        ViewGroup result = null;
        // In fullscreen mode no view is built and the result stays null; the activity is launched
        // later from the handler.
        if (mIsFullscreen) {
            msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            // Must run before the message is handled, since the handler loads content into
            // mViewHolder.
            createComponent();
            
            msg.arg1 = ACTION_HANDLE_AD;
            mHandler.sendMessageDelayed(msg, 100);
            View wrapedView = mViewHolder.getView();

            // The view is returned at once and fills in when the delayed load message runs.
            result = wrapView(wrapedView);
        }

        return result;
    }

    private ViewGroup wrapView(View wrapedView) {
        ClickAwareWrapper wrapper = new ClickAwareWrapper(getContext(),
            getAdaptorListener(), getViewId(), NETWORK_NAME);
        // ORMMA views get no border from the wrapper.
        if(wrapedView instanceof OrmmaView) {
            wrapper.setBorderEnabled(false);
            LOG.logDebug(TAG, "wrapView - borders for OrmmaView based ads disabled");
        }
        wrapper.addView(wrapedView, getLayoutParamsResolver().resolveParameters());
        return wrapper;
    }

    void launchActivity() {
        // Built on first use and reused, so later launches keep the same network name and tag.
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext())
                .setNetworkName(NETWORK_NAME)
                .setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }

    @Override
    public View precacheAd() {
        // For fullscreen creatives this returns null and still schedules an activity launch.
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
        Message msg = mHandler.obtainMessage();
        // Only reports the outcome: didLoad for fullscreen, failedToLoad with an empty message
        // otherwise.
        msg.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
        mHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Runs immediately, not through the handler.
        launchActivity();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mViewHolder != null) {
            // Only a banner has a view holder; fullscreen adaptors skip this step.
            mViewHolder.getLifecycle().onDestroy(null);
            mViewHolder = null;
        }
        mClickTrackWrapper = null;
        mHandler = null;
        mActivityLauncher = null;
    }

    @Override
    public RentavikAdType getAdType() {
        return mIsFullscreen ? RentavikAdType.INTERSTITIAL_AD_TYPE : RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supports(String feature) {
        // Returns true for every feature name.
        return true;
    }
    
    private void createComponent() {
        mViewHolder = new WebViewFactory(getContext(), getResponseData(), getFullResponse());
        mViewHolder.createViews(getLayoutParamsResolver().resolveParameters());
        // Non-ORMMA views report every click; ORMMA views fall back to one click per expansion.
        mClickTrackWrapper.setAlwaysTrack(!(mViewHolder.getView() instanceof OrmmaView));
        mViewHolder.setWebViewClient(new OldRentavikScriptAdaptorWebClient(this, mUrlProvider));
        mViewHolder.setOrmmaListener(new ORMMAListener() {

            @Override
            public void onReceivedError(String logTag, int code, String description) {
                String msg = "ORMMA failed to load";
                LOG.logDebug(logTag, msg);
                // Reports a fixed message and ignores the ORMMA code and description.
                getAdaptorListener().failedToLoad(NETWORK_NAME, false, msg);                
            }

            @Override
            public void onDefaultNotify(String logTag, String message) {
                LOG.logDebug(logTag, message);                
            }

            @Override
            public void onErrorNotify(String logTag, String message) {
                LOG.logError(logTag, message);
            }

            @Override
            public void onReady(String logTag) {
                getAdaptorListener().didLoad(NETWORK_NAME, false);
            }

            @Override
            public void onClick(String logTag) {
                getAdaptorListener().adWasClicked(NETWORK_NAME, false);
            }
        });
    }

    @Override
    public Intent getIntent() {
        Intent result = new Intent(getContext().getApplicationContext(), RentavikFullscreenActivity.class);
        // The fullscreen activity finds its stored parameters through this URL, the same key
        // beforeLaunch uses.
        result.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        result.putExtra("url", mUrlProvider.getUrl());
        return result;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // The flag is static on ScriptFullscreen, so while one script fullscreen is marked as
        // showing, no adaptor of this class may launch.
        return !ScriptFullscreen.sIsShowing;
    }

    @Override
    public void onActivityNotFound(String msg) {
        // Undoes beforeLaunch: it clears the showing flag and removes the parameters stored under
        // this URL.
        ScriptFullscreen.sIsShowing = false;
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrlProvider.getUrl());
    }

    @Override
    public void beforeLaunch() {
        ScriptFullscreen.sIsShowing = true;
        FullscreenParams params = createParametersObject();
        RentavikFullscreenConfiguration.setFullscreenParams(mUrlProvider.getUrl(), params);
        // createParametersObject has already copied the content, so clearing it here does not
        // empty the stored parameters.
        mScriptContent = null;
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    private FullscreenParams createParametersObject() {
        FullscreenParams result = new FullscreenParams();
        ScriptsParams scriptsParams = result.getScriptsParams();
        scriptsParams.setFullResponseData(getFullResponse());
        scriptsParams.setResponseData(mResponseData);
        scriptsParams.setDataToPost(mDataToPost);
        scriptsParams.setHtmlContent(mScriptContent);
        // The showtime comes from the per-ad response data, not the full response.
        scriptsParams.setInterstitialShowtime(mResponseData.getInterstitialShowtime());
        return result;
    }

}
