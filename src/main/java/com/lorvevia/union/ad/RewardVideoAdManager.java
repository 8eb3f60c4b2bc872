/*
 * Runs one reward video load for an ad position in two stages and exposes the result as a
 * LorveviaRewardVideoAd. loadPosition stamps every config with a shared plan, session and floor,
 * takes the bidding config out, arms an overall timer and asks createLoader for a waterfall
 * loader. Loaders call startLoad on failure or onSdkLoaded on success. When the waterfall ends,
 * with or without an ad, startSdkLoad runs a bidding loader if there is a bidding config;
 * otherwise notifyReady reports success or error. After the overall timeout, loadCancelled makes
 * later startLoad, onSdkLoaded and notifyReady calls do nothing.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.LorveviaRewardVideoAd;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewardVideoAdManager implements LorveviaRewardVideoAd, AdLoadListener {
    public final AdApiClient positionContext;
    public final RewardVideoAdListener callback;
    public final Context context;
    public final LorveviaAdParam adParam;
    public AdSdkConfigModel biddingConfig;
    public List<AdSdkConfigModel> sdkConfigs;
    /**
     * When set, it comes before sdkLoader in isValid and showRewardVideoAd.
     */
    public BaseAd biddingLoader;
    public BaseAd sdkLoader;
    /**
     * Every loader created, waterfall or bidding, so that onDestroy can release them all.
     */
    public final List<BaseAd> loaders = new ArrayList<>();
    public Activity activity;
    public RewardAdEventListener rewardListener;
    /**
     * Set when the overall timer fires; nothing here sets it back to false.
     */
    public boolean loadCancelled;
    
    public RewardVideoAdManager(final Context context, final AdApiClient positionContext, final LorveviaAdParam adParam, final RewardVideoAdListener callback) {
        this.context = context;
        this.positionContext = positionContext;
        this.adParam = adParam;
        this.callback = callback;
    }
    
    public CountDownTimer timeoutTimer;
    
    public final void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
    
    public final void loadPosition(final AdPositionModel model) {
        // A missing or empty config list fails at once with code 2, and no timer is armed.
        if (model == null || model.sdk_config == null || model.sdk_config.size() == 0) {
            notifyError(2, "广告位配置为空");
            return;
        }
        
        final String planId = model.getPlan_id();
        // All configs in this load share one session id, taken from the current time in
        // milliseconds.
        final String sessionId = System.currentTimeMillis() + "";
        // A floor of zero or below becomes 2000.0; for example, a configured 0 gives every config
        // a floor of 2000.0.
        final double floor = model.getFloor_price() > 0 ? model.getFloor_price() : 2000.0;
        
        sdkConfigs = model.sdk_config;
        if (sdkConfigs != null) {
            AdSdkConfigModel biddingConfig = null;
            // sdk type "1" is the bidding config; it is taken out of the waterfall list
            for (final Iterator<AdSdkConfigModel> iterator = sdkConfigs.listIterator(); iterator.hasNext(); ) {
                final AdSdkConfigModel config = iterator.next();
                // Null entries are removed so that later selection never sees them.
                if (config == null) {
                    iterator.remove();
                    continue;
                }
                config.setPlanId(planId);
                config.setSessionId(sessionId);
                config.setFloor_price(floor);
                
                if ("1".equals(config.getSdk_type())) {
                    // If several configs have type "1", all are removed and the last one found is
                    // kept.
                    biddingConfig = config;
                    iterator.remove();
                }
            }
            this.biddingConfig = biddingConfig;
        }
        
        final long timeout = model.getRequest_timeout();
        final TimeoutCallback timeoutCallback = new TimeoutCallback() {
            @Override
            public void onTimeout() {
                // Blocks further loading and ready notification; loaders still in flight are not
                // destroyed here.
                loadCancelled = true;
                if (callback != null) {
                    callback.onError(4, "广告请求超时");
                }
            }
        };
        
        try {
            // Any earlier timer is cancelled first. An exception while creating or starting the
            // new one is swallowed, so the load runs without an overall timeout.
            cancelTimeout();
            
            // A timeout of zero or below becomes 4000 ms; the timer ticks every 1000 ms.
            final long interval = timeout > 0 ? timeout : 4000L;
            timeoutTimer = new AdTimeoutTimer(this, interval, 1000L, timeoutCallback);
            timeoutTimer.start();
        } catch (Exception e) {
        }
        
        createLoader();
    }
    
    /**
     * Called by a waterfall loader that failed, so that the next config is tried.
     */
    public void startLoad() {
        if (loadCancelled) {
            return;
        }
        
        createLoader();
    }
    
    public final void createLoader() {
        // Picks the next config with selectModelWithinLimit, using the stored reward show counts;
        // a null result ends the waterfall and moves on to the bidding stage.
        final AdSdkConfigModel model = AdSdkUtils.selectModelWithinLimit(AdShowCountCache.getInstance(context).getRewardAdShowCounts(), sdkConfigs);
        if (model == null) {
            startSdkLoad(null);
            return;
        }
        
        final String sdkType = model.getSdk_type();
        
        BaseAd loader = null;
        if ("2".equals(sdkType)) {
            loader = new CsjRewardVideoAdLoader(context, model, null, adParam, this);
        } else if ("3".equals(sdkType)) {
            loader = new GdtRewardAd(context, model, null, adParam, this);
        } else if ("4".equals(sdkType)) {
            loader = new KsRewardAd(context, model, null, adParam, this);
        } else if ("5".equals(sdkType)) {
            loader = new BaiduRewardAd(context, model, null, adParam, this);
        } else if ("6".equals(sdkType)) {
            loader = new VivoRewardAdapter(context, model, null, adParam, this);
        } else if ("7".equals(sdkType)) {
            loader = new OppoRewardAd(context, model, null, adParam, this);
        } else {
            // An unrecognised sdk type creates no loader and selects again.
            createLoader();
            return;
        }
        // Kept only for onDestroy; the loader reports back through startLoad or onSdkLoaded.
        loaders.add(loader);
    }
    
    public final void startSdkLoad(final AdSdkConfigModel biddingModel) {
        if (biddingConfig != null) {
            // The bidding loader gets the waterfall's successful config, or null when the
            // waterfall produced nothing.
            final CsjRewardAd loader = new CsjRewardAd(context, biddingConfig, biddingModel, adParam, this);
            loaders.add(loader);
        } else {
            notifyReady();
        }
    }
    
    /**
     * Keeps the successful waterfall loader and starts the bidding stage at once; no further
     * waterfall configs are tried.
     */
    public void onSdkLoaded(final AdSdkConfigModel biddingModel, final BaseAd sdkLoader) {
        if (loadCancelled) {
            return;
        }
        
        this.sdkLoader = sdkLoader;
        startSdkLoad(biddingModel);
    }
    
    @Override
    public boolean isValid() {
        // The bidding loader decides whenever it exists, even if only the waterfall ad is still
        // available.
        final BaseAd loader = biddingLoader != null ? biddingLoader : sdkLoader;
        return loader != null && loader.isAvailable();
    }
    
    @Override
    public void onDestroy() {
        cancelTimeout();
        if (loaders != null && !loaders.isEmpty()) {
            for (final BaseAd loader : loaders) {
                if (loader != null) {
                    loader.destroy();
                }
            }
            loaders.clear();
        }
        if (activity != null) {
            activity = null;
        }
        if (rewardListener != null) {
            rewardListener = null;
        }
    }
    
    @Override
    public void setRewardAdInteractionListener(final RewardAdEventListener listener) {
        // Stored so showRewardVideoAd can report render failures; it is installed only on loaders
        // that already exist, so it belongs after the load callback.
        this.rewardListener = listener;
        
        if (biddingLoader != null) {
            biddingLoader.addRewardListener(listener);
        }
        if (sdkLoader != null) {
            sdkLoader.addRewardListener(listener);
        }
    }
    
    @Override
    public void setRewardPlayAgainInteractionListener(final RewardAdEventListener listener) {
        // removeRewardListener on each loader installs this listener for the play-again playback.
        if (biddingLoader != null) {
            biddingLoader.removeRewardListener(listener);
        }
        if (sdkLoader != null) {
            sdkLoader.removeRewardListener(listener);
        }
    }
    
    @Override
    public void showRewardVideoAd(final Activity activity) {
        // Failures go to the reward listener as code 6 for an unusable activity, 7 for no valid ad
        // and 8 when neither loader is available, and nothing is shown.
        if (AdSdkUtils.isActivityUnavailable(activity)) {
            if (rewardListener != null) {
                rewardListener.onRenderFail(6, "会话上下文已销毁");
            }
            return;
        }
        
        if (!isValid()) {
            if (rewardListener != null) {
                rewardListener.onRenderFail(7, "");
            }
            return;
        }
        
        if (biddingLoader != null && biddingLoader.isAvailable()) {
            // The activity is kept only on the bidding path; onDestroy clears it.
            this.activity = activity;
            biddingLoader.show(activity);
            return;
        }
        
        if (sdkLoader != null && sdkLoader.isAvailable()) {
            sdkLoader.show(activity);
            return;
        }
        
        if (rewardListener != null) {
            rewardListener.onRenderFail(8, "");
        }
    }
    
    public final void notifyReady() {
        if (loadCancelled) {
            return;
        }
        
        // Stops the overall timer so it cannot report a timeout after the result is out.
        cancelTimeout();
        
        // Success needs at least one recorded loader; otherwise the callback gets error 3.
        if (biddingLoader != null || sdkLoader != null) {
            if (callback != null) {
                callback.onRewardVideoAdLoad(this);
            }
        } else {
            notifyError(3, "");
        }
    }
    
    public final void notifyError(final int code, final String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
