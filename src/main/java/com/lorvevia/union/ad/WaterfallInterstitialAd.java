/*
 * Runs an interstitial waterfall with an optional bidding step. loadAd stamps the position's SDK
 * configs, pulls out the bidding config, arms one overall timeout and starts loadWaterfallSdk.
 * Each waterfall step builds a network loader chosen by sdk type, and onBidResult or
 * continueLoading carries the process forward. When no waterfall config remains, startBidding
 * either creates the bidding loader or finishes through notifyLoaded. Once timedOut is set, later
 * results are ignored. At show time loadedAd is preferred over biddingAd.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener;
import com.lorvevia.union.ad.sdk.interstitial.LorveviaInterstitialAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 瀑布流插屏
 */
public class WaterfallInterstitialAd implements LorveviaInterstitialAd, AdMarker {
    public Context context;
    public AdApiClient loaderFactory;
    public LorveviaAdParam adParam;
    public InterstitialAdListener adListener;
    public InterstitialAdEventListener eventListener;
    public Activity activity;
    /**
     * Set only by the timeout callback and never reset, not even by a new loadAd, so after a
     * timeout this instance ignores results for good.
     */
    public boolean timedOut;

    public AbstractInterstitialAd loadedAd;
    /**
     * Holds the ad a waterfall step loaded, set through onBidResult.
     */
    public AbstractInterstitialAd biddingAd;
    public List<AdSdkConfigModel> sdkConfigs;
    public AdSdkConfigModel biddingConfig;
    /**
     * Every loader created is kept here so that onDestroy can destroy all of them.
     */
    public List<AbstractInterstitialAd> loaders = new ArrayList<>();
    //超时计时器
    public CountDownTimer timeoutTimer;


    public WaterfallInterstitialAd(Context context, AdApiClient loaderFactory, LorveviaAdParam adParam, InterstitialAdListener adListener) {
        this.context = context;
        this.loaderFactory = loaderFactory;
        this.adParam = adParam;
        this.adListener = adListener;
    }

    public final void loadAd(final AdPositionModel adPositionModel){
        // A missing or empty config list fails with code 2 before any timer starts.
        if(adPositionModel == null || adPositionModel.sdk_config == null || adPositionModel.sdk_config.size() == 0){
            notifyError(2, "广告位配置为空");
            return;
        }
        String plan_id = adPositionModel.getPlan_id();
        // One millisecond-timestamp session id is shared by every config in this load.
        String session_id = "" + System.currentTimeMillis();
        double ecpm = adPositionModel.getFloor_price();
        // A floor price of zero or below becomes 2000.0, and the result is copied onto every
        // config.
        if(ecpm <= 0){
            ecpm = 2000.0;
        }
        this.sdkConfigs = adPositionModel.sdk_config;
        AdSdkConfigModel biddingToConfig = null;
        //配置处理
        if(sdkConfigs != null){
            // Removals change the position model's own list, since sdkConfigs is the same
            // reference. Null entries are dropped.
            Iterator<AdSdkConfigModel> iterator = sdkConfigs.listIterator();
            while (iterator.hasNext()) {
                AdSdkConfigModel t = iterator.next();
                if(t == null){
                    iterator.remove();
                    continue;
                }
                t.setPlanId(plan_id);
                t.setSessionId(session_id);
                t.setFloor_price(ecpm);
                // Configs of type "1" leave the waterfall list; if there are several, the last one
                // becomes the bidding config.
                if("1".equals(t.getSdk_type())){
                    biddingToConfig = t;
                    iterator.remove();
                }
            }
        }
        this.biddingConfig = biddingToConfig;

        long time_out = adPositionModel.getRequest_timeout();
        TimeoutCallback callback = new TimeoutCallback() {
            @Override
            public void onTimeout() {
                WaterfallInterstitialAd.this.timedOut = true;
                if(adListener != null){
                    adListener.onError(4, "广告请求超时");
                }
            }
        };
        try{
            // Any earlier timer is cancelled first. A timeout of zero or less becomes 4000 ms,
            // ticking once a second with no work done per tick.
            cancelTimeout();
            if(time_out <= 0){
                time_out = 4000;
            }
            timeoutTimer = new LoadTimeoutTimer(this, time_out, 1000, callback);
            timeoutTimer.start();
        }catch (Exception e){}
        //开始加载
        loadWaterfallSdk();
    }

    public final void notifyLoaded(){
        // After a timeout the listener has already received error 4, so no second result is sent.
        if(timedOut){
            return;
        }
        cancelTimeout();
        // Ending with no ad from either path is reported as error 3.
        if(biddingAd == null && loadedAd == null){
            notifyError(3, "");
            return;
        }
        if(adListener != null){
            adListener.onInterstitialAdLoad(this);
        }
    }

    public final void notifyError(int code, String message){
        if(adListener != null){
            adListener.onError(code, message);
        }
    }


    /**
     * 瀑布流加载
     */
    public final void loadWaterfallSdk() {
        // Selects the next config that is within the interstitial show-count limits; null means
        // the waterfall is exhausted and bidding starts with no waterfall config.
        AdSdkConfigModel waterfallConfig = AdSdkUtils.selectModelWithinLimit(AdShowCountCache.getInstance(context).getInterstitialAdShowCounts(), this.sdkConfigs);
        if(waterfallConfig != null){
            String sdkType = waterfallConfig.getSdk_type();
            AbstractInterstitialAd loader = null;
            // Types "2" to "7" map to network loaders, each built with no bidding config and with
            // this object as its listener. Any other type triggers a fresh selection.
            if("2".equals(sdkType)){
                loader = new CsjInterstitialAd(context, waterfallConfig, null, adParam, this);
            }else if ("3".equals(sdkType)) {
                loader = new GdtInterstitialAd(context, waterfallConfig, null, adParam, this);
            }else if ("4".equals(sdkType)) {
                loader = new KsInterstitialLoader(context, waterfallConfig, null, adParam, this);
            }else if ("5".equals(sdkType)) {
                loader = new BaiduInterstitialAdLoader(context, waterfallConfig, null, adParam, this);
            }else if ("6".equals(sdkType)) {
                loader = new VivoInterstitialAd(context, waterfallConfig, null, adParam, this);
            }else if ("7".equals(sdkType)) {
                loader = new OppoInterstitialAd(context, waterfallConfig, null, adParam, this);
            }else{
                loadWaterfallSdk();
                return;
            }
            loaders.add(loader);
        }else{
            //进入竞价流程
            startBidding(null);
        }
    }

    /**
     * 竞价回调，保存已加载的广告并进入竞价流程
     * @param config 瀑布流配置
     * @param adLoader 已加载的广告
     */
    public void onBidResult(AdSdkConfigModel config, AbstractInterstitialAd adLoader){
        if(timedOut){
            return;
        }
        // The waterfall result is kept as biddingAd, and its config becomes the second config of
        // the bidding loader.
        this.biddingAd = adLoader;
        startBidding(config);
    }

    /**
     * 开始竞价逻辑
     */
    public final void startBidding(AdSdkConfigModel config){
        // Without a bidding config, the result gathered so far is final.
        if(biddingConfig != null){
            AbstractInterstitialAd loader = new FullScreenVideoInterstitialAd(context, biddingConfig, config, adParam, this);
            loaders.add(loader);
        }else{
            notifyLoaded();
        }
    }

    /**
     * 继续加载
     */
    public void continueLoading() {
        // After a timeout, no further waterfall step is started.
        if(timedOut){
            return;
        }
        loadWaterfallSdk();
    }

    /**
     * Safe to call repeatedly; LoadTimeoutTimer calls it too when it fires.
     */
    public final void cancelTimeout(){
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public boolean isValid() {
        // Readiness comes from loadedAd whenever it is non-null, even if it is not ready.
        // biddingAd is consulted only when loadedAd is null.
        AbstractInterstitialAd ad = loadedAd;
        if(ad == null){
            ad = biddingAd;
            if(ad == null){
                return false;
            }
        }
        return ad.isReady();
    }

    @Override
    public void onDestroy() {
        // Stops the timer, destroys every loader created, then drops the activity and event
        // listener references.
        cancelTimeout();
        if(loaders != null && !loaders.isEmpty()){
            for (AbstractInterstitialAd abstractInterstitialAd : loaders) {
                if(abstractInterstitialAd != null){
                    abstractInterstitialAd.destroy();
                }
            }
            loaders.clear();
        }
        if(activity != null){
            activity = null;
        }
        if(eventListener != null){
            eventListener = null;
        }
    }

    @Override
    public void setInterstitialAdInteractionListener(InterstitialAdEventListener eventListener) {
        // The listener is stored and applied to whichever of the two ads exists now.
        this.eventListener = eventListener;
        if(loadedAd != null){
            loadedAd.setInteractionListener(eventListener);
        }
        if(biddingAd != null){
            biddingAd.setInteractionListener(eventListener);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        // Render-failure codes are 6 for a destroyed activity, 7 for no valid ad, and 8 for no
        // ready ad after the preference check.
        if(AdSdkUtils.isActivityUnavailable(activity)){
            if(eventListener != null){
                eventListener.onRenderFail(6, "会话上下文已销毁");
            }
            return;
        }
        if (!isValid()) {
            if(eventListener != null){
                eventListener.onRenderFail(7, "");
            }
            return;
        }
        AbstractInterstitialAd ad;
        if(loadedAd != null && loadedAd.isReady()){
            // Only the loadedAd path records the activity.
            this.activity = activity;
            ad = loadedAd;
        }else if(biddingAd != null && biddingAd.isReady()){
            ad = biddingAd;
        }else{
            if(eventListener != null){
                eventListener.onRenderFail(8, "");
            }
            return;
        }
        //开始展示
        ad.show(activity);
    }
}
