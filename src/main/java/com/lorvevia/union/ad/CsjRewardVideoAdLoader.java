/*
 * Loads and shows one reward video through the ad SDK for the waterfall that RewardVideoAdManager
 * runs. load requests the ad under a per-config timeout. A loaded ad goes back to the manager
 * through onSdkLoaded, while an error or the timeout goes through reportFailure, which asks the
 * manager to load the next config. Once loaded, the manager installs listeners that forward SDK
 * playback events to the app listener and report views and clicks, and show plays the ad at most
 * once.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public class CsjRewardVideoAdLoader extends BaseAd {
    /**
     * Set only by a successful load and cleared by destroy; while it is null, isAvailable reports
     * false.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Set just before playback, so isAvailable, and with it show and both listener setters, refuse
     * the same ad afterwards.
     */
    public boolean rewardShown;
    
    public CsjRewardVideoAdLoader(final Context context, final AdSdkConfigModel biddingConfig, final AdSdkConfigModel priorityConfig, final LorveviaAdParam adParam, final AdLoadListener session) {
        super(context, biddingConfig, null, adParam, session);
    }
    
    @Override
    public boolean isInitialized() {
        // Reads the shared helper's flag, not any state of this loader.
        return CsjSdkHelper.initialized;
    }
    
    @Override
    public void show(final Activity activity) {
        if (!isAvailable()) {
            return;
        }
        // Marked before the SDK call, so any later show on this loader returns at the availability
        // check.
        rewardShown = true;
        rewardVideoAd.showRewardVideoAd(activity);
    }
    
    /**
     * Registers the listener for the SDK's play-again playback; the manager calls it from
     * setRewardPlayAgainInteractionListener. It does nothing once the ad is unavailable, including
     * after show, so it has to be called before showing.
     */
    @Override
    public void removeRewardListener(final RewardAdEventListener rewardListener) {
        if (!isAvailable()) {
            return;
        }
        // Copied into a final local so the callbacks keep the config that was current when the
        // listener was installed.
        final AdSdkConfigModel config = this.config;
        rewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdShow();
                }
                // Counted before the null check, so a show is counted even when no config is
                // attached.
                AdSdkUtils.incrementRewardShowCount(context, config);
                if (config != null) {
                    // The scene falls back to "default" when no ad parameters were supplied.
                    AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }
    
            @Override
            public void onAdVideoBarClick() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
                if (config != null) {
                    // Clicks are reported with the fixed pair "1" and "2", the same pair that the
                    // query and fill reports use.
                    AdSdkUtils.reportClick(config.getSessionId(), "1", "2", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }
    
            @Override
            public void onAdClose() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
            }
    
            @Override
            public void onVideoComplete() {
                AdLog.log("csj reward wf:onVideoComplete");
                if (rewardListener != null) {
                    rewardListener.onVideoComplete();
                }
            }
    
            @Override
            public void onVideoError() {
                AdLog.log("csj reward wf:onVideoError");
                if (rewardListener != null) {
                    rewardListener.onVideoError();
                }
            }
    
            @Override
            public void onRewardVerify(final boolean rewardVerify, final int rewardAmount, final String rewardName, final int errorCode, final String errorMsg) {
                
            }
    
            @Override
            public void onRewardArrived(final boolean rewardVerify, final int rewardType, final Bundle rewardBundle) {
                // Only the verification flag reaches the app listener; reward type and bundle are
                // dropped.
                AdLog.log("csj reward wf:onReward");
                if (rewardListener != null) {
                    rewardListener.onReward(rewardVerify);
                }
            }
    
            @Override
            public void onSkippedVideo() {
                AdLog.log("csj reward wf:onSkippedVideo");
                if (rewardListener != null) {
                    rewardListener.onSkippedVideo();
                }
            }
            
        });
    }
    
    /**
     * Registers the listener for the first playback, with the same forwarding and reporting as the
     * play-again version; it is skipped once the ad is unavailable, so it must come before show.
     */
    @Override
    public void addRewardListener(final RewardAdEventListener rewardListener) {
        if (!isAvailable()) {
            return;
        }
        final AdSdkConfigModel config = this.config;
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdShow();
                }
                AdSdkUtils.incrementRewardShowCount(context, config);
                if (config != null) {
                    AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }
    
            @Override
            public void onAdVideoBarClick() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
                if (config != null) {
                    AdSdkUtils.reportClick(config.getSessionId(), "1", "2", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }
    
            @Override
            public void onAdClose() {
                AdLog.log("");
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
            }
    
            @Override
            public void onVideoComplete() {
                AdLog.log("csj reward wf:onVideoComplete");
                if (rewardListener != null) {
                    rewardListener.onVideoComplete();
                }
            }
    
            @Override
            public void onVideoError() {
                AdLog.log("csj reward wf:onVideoError");
                if (rewardListener != null) {
                    rewardListener.onVideoError();
                }
            }
    
            @Override
            public void onRewardVerify(final boolean rewardVerify, final int rewardAmount, final String rewardName, final int errorCode, final String errorMsg) {
            
            }
    
            @Override
            public void onRewardArrived(final boolean rewardVerify, final int rewardType, final Bundle rewardBundle) {
                AdLog.log("csj reward wf:onReward");
                if (rewardListener != null) {
                    rewardListener.onReward(rewardVerify);
                }
            }
    
            @Override
            public void onSkippedVideo() {
                AdLog.log("csj reward wf:onSkippedVideo");
                if (rewardListener != null) {
                    rewardListener.onSkippedVideo();
                }
            }
        });
    }
    
    /**
     * An ad is available only until it is shown and until its SDK expiration time, compared with
     * the current time in milliseconds. With no ad the expiry is 0, so the check fails. Example:
     * an expiry of 1000 is available at time 999 and not at 1001.
     */
    @Override
    public boolean isAvailable() {
        if (rewardShown) {
            return false;
        }
        final long expireTimestamp = rewardVideoAd != null ? rewardVideoAd.getExpirationTimestamp() : 0;
        return System.currentTimeMillis() <= expireTimestamp;
    }
    
    /**
     * Requests one reward video for the given config; the priority config is not read here.
     * session must be the RewardVideoAdManager, because every branch that uses it casts it.
     */
    @Override
    public void load(final AdSdkConfigModel biddingConfig, final AdSdkConfigModel priorityConfig, final LorveviaAdParam adParam, final AdLoadListener session) {
        AdUtils.isValid("2");
        // An empty ad unit id skips the SDK and asks the manager for the next config at once,
        // without a timeout or any report.
        if (TextUtils.isEmpty(biddingConfig.getAds_id())) {
            if (session != null) {
                ((RewardVideoAdManager) session).startLoad();
            }
            return;
        }
        final String adUnitId = biddingConfig.getAds_id();
        final TTAdManager adManager = CsjSdkHelper.getAdManager();
        final TTAdNative adNative = adManager.createAdNative(context);
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(adUnitId).setAdLoadType(TTAdLoadType.LOAD).build();
        
        // Armed before the request with the config's own request timeout; on expiry the attempt is
        // reported as a failed fill with code "unknow" and the manager moves on.
        startTimeout(biddingConfig.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("csj reward wf:timeout");
                reportFailure(CsjRewardVideoAdLoader.this, biddingConfig, session, "unknow", "timeout");
            }
        });
    
        AdSdkUtils.reportQuery(biddingConfig.getSessionId(), "1", "2", null, biddingConfig.getPlanId(), biddingConfig.getAds_id(), "", new String[]{adParam.getScene()});
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            
            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // Continues only when cancelTimeout() returns true; otherwise the ad is neither
                // stored nor passed to the manager.
                if (!cancelTimeout()) {
                    return;
                }
                AdLog.log("csj reward wf:onRewardVideoAdLoad");
    
                // Stored before the manager is told, because onSdkLoaded can lead straight to
                // notifyReady and the app callback, which checks isAvailable.
                rewardVideoAd = ad;
                
                if (session != null) {
                    ((RewardVideoAdManager) session).onSdkLoaded(biddingConfig, CsjRewardVideoAdLoader.this);
                }
            }
            
            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                // Caching is only logged; the ad is handed over on load, not after caching.
                AdLog.log("csj reward wf:onRewardVideoCached");
            }
            
            @Override
            public void onRewardVideoCached() {
            }
            
            @Override
            public void onError(final int code, final String message) {
                // Same guard as on load: a false result ends the callback without a report.
                if (!cancelTimeout()) {
                    return;
                }
                // The log shows the SDK code run through concatToInt with "10", while the fill
                // report gets the raw code.
                AdLog.log("csj reward wf:onError-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + message);
                reportFailure(CsjRewardVideoAdLoader.this, biddingConfig, session, code + "", message);
            }
        });
    }
    
    @Override
    public void destroy() {
        // Dropping the ad makes isAvailable false; rewardShown is left as it was.
        AdLog.log("csj reward wf:onDestroy");
        rewardVideoAd = null;
    }
    
    // Moves the manager on to the next config and reports the failed fill.
    public static void reportFailure(final CsjRewardVideoAdLoader loader, final AdSdkConfigModel biddingConfig, final AdLoadListener session, final String errorCode, final String errorMsg) {
        // The manager is moved on before the failure is reported; the cast requires session to be
        // a RewardVideoAdManager.
        if (session != null) {
            ((RewardVideoAdManager) session).startLoad();
        }
        // loader must be non-null, since its adParam supplies the scene.
        AdSdkUtils.reportFill(biddingConfig.getSessionId(), "1", "2", null, biddingConfig.getPlanId(), biddingConfig.getAds_id(), "", errorCode, errorMsg, new String[]{loader.adParam != null ? loader.adParam.getScene() : "default"});
    }
}
