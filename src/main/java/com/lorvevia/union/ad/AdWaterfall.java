/*
 * Runs a native unified ad waterfall for one ad position. loadPosition validates the position
 * config and stamps a plan id, session id and floor price on each SDK config. It removes null
 * entries, sets aside the entry with sdk_type "1" as a fallback, and starts a timeout timer before
 * calling selectLoader. selectLoader picks a config within the show limits and builds the matching
 * network loader, passing this object so the loader can report back. When no candidate remains, or
 * a network returns ads through onSdkLoaded, addLoader either builds the fallback loader or
 * delivers the stored ads. The finished flag, set only by the timeout, stops every later step.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdWaterfall implements AdListenerMarker {
    public final NativeUnifiedAdListener listener;
    public final Context context;
    public final AdApiClient dataCallback;
    public final LorveviaAdParam adParam;
    public List<AdSdkConfigModel> sdkConfigs;
    /**
     * Config whose sdk_type is "1", taken out of sdkConfigs by loadPosition. If several such
     * entries exist, the last one wins.
     */
    public AdSdkConfigModel fallbackConfig;
    public final List<BaseNativeUnifiedAdLoader> loaders = new ArrayList<BaseNativeUnifiedAdLoader>();
    public List<LorveviaNativeUnifiedAd> cachedAds;
    public List<LorveviaNativeUnifiedAd> nativeAds;
    /**
     * Set only by the timeout callback. Once it is true, selectLoader, continueWaterfall,
     * onSdkLoaded and deliverCachedAds return without acting.
     */
    public boolean finished;
    public CountDownTimer timeoutTimer;

    public AdWaterfall(Context context, AdApiClient apiClient, LorveviaAdParam lorveviaAdParam, NativeUnifiedAdListener listener) {
        this.context = context;
        this.dataCallback = apiClient;
        this.adParam = lorveviaAdParam;
        this.listener = listener;
    }

    /**
     * Cancels the timer and drops the reference so it cannot fire later. It does nothing when no
     * timer exists.
     */
    public final void cancelTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    /**
     * Called with null when selection finds no config, and with a network's config after that
     * network returns ads. With a fallback config, it builds a NativeUnifiedAdLoader that receives
     * both the fallback and the given config; otherwise it hands whatever ads exist to the
     * listener.
     */
    public final void addLoader(AdSdkConfigModel cachedConfig) {
        if(fallbackConfig != null) {
            this.loaders.add(new NativeUnifiedAdLoader(this.context, fallbackConfig, cachedConfig, this.adParam, this, listener));
        } else {
            deliverCachedAds();
        }
    }

    /**
     * 下发已缓存广告
     */
    public final void deliverCachedAds() {
        if(finished) {
            return;
        }
        cancelTimer();
        // Preference order is cachedAds first, then the nativeAds stored by onSdkLoaded. If both
        // are null or empty, the listener gets error code 3 with an empty message.
        if(cachedAds != null && cachedAds.size() > 0) {
            if(listener != null) {
                listener.onAdLoad(cachedAds);
            }
        } else if(nativeAds != null && nativeAds.size() > 0) {
            if(listener != null) {
                listener.onAdLoad(nativeAds);
            }
        } else {
            notifyError(3, "");
        }
    }

    public final void loadPosition(AdPositionModel positionModel) {
        // Error code 2 covers a null model, a missing sdk_config list or an empty one. In all
        // three cases nothing is stamped and no timer starts.
        if (positionModel == null || positionModel.sdk_config == null || positionModel.sdk_config.size() == 0) {
            this.notifyError(2, "广告位配置为空");
            return;
        }
        String planId = positionModel.getPlan_id();
        // The current time in milliseconds, as text, is the session id shared by every config of
        // this request, so all their reports carry the same id.
        String sessionId = System.currentTimeMillis() + "";
        double floor = positionModel.getFloor_price();
        // A floor of 0 or below is replaced with 30 before it is copied to each config.
        if(floor <= 0) {
            floor = 30;
        }
        this.sdkConfigs = positionModel.sdk_config;
        AdSdkConfigModel fallbackConfig = null;
        if (sdkConfigs != null) {
            // The iterator's remove drops the null and type "1" entries while looping. Because
            // sdkConfigs is the same list object, this also changes positionModel.sdk_config.
            Iterator<AdSdkConfigModel> iterator = sdkConfigs.listIterator();
            while (iterator.hasNext()) {
                AdSdkConfigModel configModel = iterator.next();
                if (configModel == null) {
                    iterator.remove();
                    continue;
                }
                configModel.setPlanId(planId);
                configModel.setSessionId(sessionId);
                configModel.setFloor_price(floor);
                if("1".equals(configModel.getSdk_type())) {
                    iterator.remove();
                    fallbackConfig = configModel;
                }
            }
        }
        this.fallbackConfig = fallbackConfig;

        long timeout = positionModel.getRequest_timeout();
        // On expiry the run is marked finished and the listener gets code 4, so later results can
        // no longer advance this waterfall.
        TimeoutCallback callback = new TimeoutCallback() {
            @Override
            public void onTimeout() {
                finished = true;
                if (listener != null) {
                    listener.onError(4, "广告请求超时");
                }
            }
        };
        try {
            // 设置一个定时器，超时后结束加载并回调错误
            this.cancelTimer();
            // A non-positive request timeout defaults to 4000 ms, and the timer ticks every 1000
            // ms. Any exception while creating or starting the timer is swallowed, so selection
            // still runs.
            if(timeout <= 0) {
                timeout = 4000;
            }
            this.timeoutTimer = new FinishTimer(this, timeout, 1000, callback);
            //启动定时器
            this.timeoutTimer.start();

        } catch (Exception ignored) {

        }
        this.selectLoader();
    }

    /**
     * 筛选竞价对象
     */
    public final void selectLoader() {
        if (this.finished) {
            return;
        }
        String clientString;
        BaseNativeUnifiedAdLoader loader;
        // Picks a config from sdkConfigs using the stored native unified show counts. A null
        // result means there is no candidate and leads to addLoader(null).
        AdSdkConfigModel configModel = AdSdkUtils.selectModelWithinLimit(AdShowCountCache.getInstance(this.context).getNativeUnifiedAdShowCounts(), this.sdkConfigs);
        if (configModel != null) {
            clientString = configModel.getSdk_type();
            // Types "2", "3" and "4" map to the Csj, Gdt and Ks loaders. The new loader is kept in
            // loaders.
            if ("2".equals(clientString)) {
                loader = new CsjFeedAdLoader(this.context, configModel, null, this.adParam, this, this.listener);
            } else if("3".equals(clientString)) {
                loader = new GdtNativeUnifiedAdLoader(this.context, configModel, null, this.adParam, this, this.listener);
            } else if("4".equals(clientString)) {
                loader = new KsNativeUnifiedAdLoader(this.context, configModel, null, this.adParam, this, this.listener);
            } else {
                this.selectLoader();
                return;
            }
            this.loaders.add(loader);
        } else {
            addLoader(null);
        }
    }

    /**
     * Re-runs selection unless the timeout has already ended the run.
     */
    public void continueWaterfall() {
        if (this.finished) {
            return;
        }
        this.selectLoader();
    }

    /**
     * Stores the network's ads as nativeAds so deliverCachedAds can use them, then lets addLoader
     * choose between the fallback loader and immediate delivery.
     */
    public void onSdkLoaded(AdSdkConfigModel config, List<LorveviaNativeUnifiedAd> ads) {

        if (this.finished) {
            return;
        }
        this.nativeAds = ads;
        addLoader(config);
    }

    /**
     * Only forwards the error to the listener. It neither sets finished nor cancels the timer.
     */
    public final void notifyError(int errorCode, String errorMsg) {
        if (this.listener != null) {
            this.listener.onError(errorCode, errorMsg);
        }
    }
}
