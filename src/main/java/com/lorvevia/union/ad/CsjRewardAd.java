/*
 * Loads one CSJ reward video through the TTAdSdk mediation API, reports query, view, click and
 * group-view events through AdSdkUtils, and exposes the loaded ad for a single show. load() builds
 * an AdSlot that carries the SDK config, the ad param and an MgCustomerRewardListener, and starts
 * a timeout. On success it stores the TTRewardVideoAd and sets itself as the
 * RewardVideoAdManager's biddingLoader before calling notifyReady. An empty ad id, an error or a
 * timeout each end in notifyReady without setting biddingLoader. Callers must attach listeners
 * with addRewardListener before show(), because both are gated by isAvailable() and show() marks
 * the ad as shown.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public class CsjRewardAd extends BaseAd {
    /**
     * Set only by show() and not reset in this class, so isAvailable() stays false after the first
     * show.
     */
    public boolean shown;
    /**
     * Assigned only in the load success callback; null means nothing has loaded yet or the load
     * failed.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Created for each load and passed in the slot extras; addRewardListener later points it at
     * the caller's listener.
     */
    public MgCustomerRewardListener customerListener;

    public CsjRewardAd(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadListener loadListener) {
        super(context, config, backupConfig, adParam, loadListener);
    }


    /**
     * Precondition: a non-null loadListener must be a RewardVideoAdManager, because every path
     * casts it; a listener of another type throws ClassCastException.
     */
    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadListener loadListener) {
        AdUtils.isValid("1");

        // With no ads id there is nothing to request. The manager is told it is ready with no
        // loader attached, and no timeout or report is started.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (loadListener != null) {
                ((RewardVideoAdManager) loadListener).notifyReady();
            }
            return;
        }
        customerListener = new MgCustomerRewardListener(loadListener);

        String codeId = config.getAds_id();
        //step1:创建TTAdNative对象
        TTAdNative mTTAdNative = CsjSdkHelper.getAdManager().createAdNative(adParam.getContext());
        //step2:创建广告请求参数AdSlot
        AdSlot adSlot;
        // Mute is the inverse of adParam's volume flag. Volume 0.7, reward amount 500 and one ad
        // per request are fixed.
        MediationAdSlot.Builder mediationAdSlot = new MediationAdSlot.Builder()
                .setMuted(!adParam.getVolumeOn())
                .setVolume(0.7f)
                .setUseSurfaceView(false)
                .setBidNotify(true)
                .setRewardAmount(500);

        // The config, the param and the listener travel with the request under fixed extra keys;
        // the backup config key is added only when a backup exists.
        mediationAdSlot.setExtraObject("extra_key_ad_sdk_config", config);
        mediationAdSlot.setExtraObject("extra_key_ad_lorvevia_ad_param", adParam);
        mediationAdSlot.setExtraObject("extra_key_ad_lorvevia_ad_listneer", customerListener);

        if (backupConfig != null) {
            mediationAdSlot.setExtraObject("extra_key_ad_wf_sdk_config", backupConfig);
        }

        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setMediationAdSlot(mediationAdSlot.build())
                .build();

        // The timeout length comes from the config's request_timeout. When it fires, it takes the
        // same loadFallback path as an SDK error.
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("gm reward:timeout");
                loadFallback(CsjRewardAd.this, config, backupConfig, loadListener);
            }
        });

        // The query report is sent before loadRewardVideoAd is called.
        AdSdkUtils.reportQuery(config.getSessionId(), "1", "1", "2", config.getPlanId(), "unknow", config.getAds_id(), adParam.getScene());

        //step3:调用loadRewardVideoAd加载广告,会请求当前codeid代码位激励广告并且在广告加载回调中返回广告对象
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Both result callbacks act only when cancelTimeout() returns true; otherwise the
                // result is ignored here.
                if (cancelTimeout()) {
                    AdLog.log("gm reward:onerror-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + message);

                    loadFallback(CsjRewardAd.this, config, backupConfig, loadListener);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (cancelTimeout()) {
                    AdLog.log("gm reward:onRewardVideoAdLoad");

                    // The ad is stored and biddingLoader is set before notifyReady, so when the
                    // manager is notified this object already reports isAvailable() as true.
                    CsjRewardAd.this.rewardVideoAd = ad;

                    if (loadListener != null) {
                        RewardVideoAdManager adManager = (RewardVideoAdManager) loadListener;
                        adManager.biddingLoader = CsjRewardAd.this;
                        adManager.notifyReady();
                    }
                }
            }

            // Only the overload that takes the ad logs anything; this no-argument variant must be
            // overridden but does nothing.
            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                AdLog.log("gm reward:onRewardVideoCached");
            }
        });
    }

    /**
     * Reads the static flag that AdLoadManagerImpl.initSdks sets after TTAdSdk.init and start
     * succeed.
     */
    @Override
    public boolean isInitialized() {
        return CsjSdkHelper.initialized;
    }

    /**
     * Shared by the timeout and error paths. notifyReady runs first, even when config is null. A
     * group view is then reported with no slot or ecpm, using the backup config's ads id, or the
     * literal "mock1" when there is no backup, and the scene or "default".
     */
    public static void loadFallback(CsjRewardAd rewardAd, AdSdkConfigModel config, AdSdkConfigModel backupConfig, AdLoadListener loadListener) {

        if (loadListener != null) {
            ((RewardVideoAdManager) loadListener).notifyReady();
        }

        if (config != null) {
            String sessionId = config.getSessionId();
            String planId = config.getPlanId();
            String adId = config.getAds_id();
            String backupId = backupConfig != null ? backupConfig.getAds_id() : "mock1";
            LorveviaAdParam rewardAdParam = rewardAd.adParam;
            AdSdkUtils.reportGroupView(sessionId, "", "", null, planId, null, adId, backupId, null, rewardAdParam != null ? rewardAdParam.getScene() : "default");
        }
    }

    /**
     * shown is set before showRewardVideoAd, so a second call does nothing even if the first show
     * throws.
     */
    @Override
    public void show(Activity activity) {
        if (isAvailable()) {
            shown = true;
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    /**
     * Does nothing when no ad has loaded or the ad was already shown. config and backupConfig are
     * copied into locals when the listener is built, so later changes to those fields don't reach
     * these reports.
     */
    @Override
    public void addRewardListener(RewardAdEventListener rewardListener) {
        if (isAvailable()) {
            if (customerListener != null) {
                customerListener.setListener(rewardListener);
            }

            AdSdkConfigModel reportConfig = config;
            AdSdkConfigModel reportBackup = backupConfig;
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdLog.log("csj reward bidding:onAdShow");
                    if (rewardListener != null) {
                        rewardListener.onAdShow();
                    }

                    // Slot id and ecpm come from the mediation manager's show ecpm. Both stay null
                    // when any link in that chain is null, and they are reported as they are.
                    String slotId = null;
                    String ecpm = null;
                    if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null &&
                            rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                        slotId = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                    }
                    AdLog.log("csj reward bidding ecpm:" + ecpm);

                    // A show reports both a view and a group view; with no backup config, the
                    // group view uses "mock1".
                    if (reportConfig != null) {
                        String sessionId = reportConfig.getSessionId();
                        String planId = reportConfig.getPlanId();
                        String adId = reportConfig.getAds_id();
                        AdSdkUtils.reportView(sessionId, "", "", "", planId, slotId, adId, ecpm, adParam != null ? adParam.getScene() : "default");

                        String backupId = reportBackup != null ? reportBackup.getAds_id() : "mock1";

                        AdSdkUtils.reportGroupView(reportConfig.getSessionId(), "", "", "", reportConfig.getPlanId(), slotId, reportConfig.getAds_id(), backupId, ecpm, adParam != null ? adParam.getScene() : "default");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    AdLog.log("csj reward bidding:onAdClick");
                    if (rewardListener != null) {
                        rewardListener.onAdClick();
                    }

                    String slotId = null;
                    String ecpm = null;
                    if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null &&
                            rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                        slotId = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                    }

                    if (reportConfig != null) {
                        String sessionId = reportConfig.getSessionId();
                        String planId = reportConfig.getPlanId();
                        String adId = reportConfig.getAds_id();
                        // A click reports the same leading values as the load query, plus the slot
                        // id and ecpm read above.
                        AdSdkUtils.reportClick(sessionId, "1", "1", "2", planId, slotId, adId, ecpm, adParam != null ? adParam.getScene() : "default");
                    }
                }

                @Override
                public void onAdClose() {
                    AdLog.log("csj reward bidding:onAdClose");
                    if (rewardListener != null) {
                        rewardListener.onAdClose();
                    }
                }

                // Verification is not forwarded; the caller learns about the reward only through
                // onRewardArrived, with its validity flag.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                }

                @Override
                public void onVideoComplete() {
                    AdLog.log("csj reward bidding:onVideoComplete");
                    if (rewardListener != null) {
                        rewardListener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    AdLog.log("csj reward bidding:onVideoError");

                    if (rewardListener != null) {
                        rewardListener.onVideoError();
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    AdLog.log("csj reward bidding:onReward");

                    if (rewardListener != null) {
                        rewardListener.onReward(isRewardValid);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AdLog.log("csj reward bidding:onSkippedVideo");
                    if (rewardListener != null) {
                        rewardListener.onSkippedVideo();
                    }
                }
            });
        }
    }

    /**
     * Installs the given listener on the play-again flow through
     * setRewardPlayAgainInteractionListener. It forwards the same events as addRewardListener, but
     * on show it reports only a view, with no group view, and it leaves customerListener
     * unchanged.
     */
    @Override
    public void removeRewardListener(RewardAdEventListener rewardListener) {
        if (isAvailable()) {
            AdSdkConfigModel reportConfig = config;
            rewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdLog.log("csj reward bidding:onAdShow");
                    if (rewardListener != null) {
                        rewardListener.onAdShow();
                    }

                    String slotId = null;
                    String ecpm = null;
                    if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null &&
                            rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                        slotId = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                    }
                    AdLog.log("csj reward bidding ecpm:" + ecpm);

                    if (reportConfig != null) {
                        String sessionId = reportConfig.getSessionId();
                        String planId = reportConfig.getPlanId();
                        String adId = reportConfig.getAds_id();
                        AdSdkUtils.reportView(sessionId, "", "", "", planId, slotId, adId, ecpm, adParam != null ? adParam.getScene() : "default");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    AdLog.log("csj reward bidding:onAdClick");
                    if (rewardListener != null) {
                        rewardListener.onAdClick();
                    }

                    String slotId = null;
                    String ecpm = null;
                    if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null &&
                            rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                        slotId = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                    }

                    if (reportConfig != null) {
                        String sessionId = reportConfig.getSessionId();
                        String planId = reportConfig.getPlanId();
                        String adId = reportConfig.getAds_id();
                        AdSdkUtils.reportClick(sessionId, "1", "1", "2", planId, slotId, adId, ecpm, adParam != null ? adParam.getScene() : "default");
                    }
                }

                @Override
                public void onAdClose() {
                    AdLog.log("csj reward bidding:onAdClose");
                    if (rewardListener != null) {
                        rewardListener.onAdClose();
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                }

                @Override
                public void onVideoComplete() {
                    AdLog.log("csj reward bidding:onVideoComplete");
                    if (rewardListener != null) {
                        rewardListener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    AdLog.log("csj reward bidding:onVideoError");

                    if (rewardListener != null) {
                        rewardListener.onVideoError();
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    AdLog.log("csj reward bidding:onReward");

                    if (rewardListener != null) {
                        rewardListener.onReward(isRewardValid);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AdLog.log("csj reward bidding:onSkippedVideo");
                    if (rewardListener != null) {
                        rewardListener.onSkippedVideo();
                    }
                }
            });
        }
    }

    /**
     * True only between a successful load and the first show(); destroy() changes neither field.
     */
    @Override
    public boolean isAvailable() {
        return rewardVideoAd != null && !shown;
    }

    /**
     * Releases only the mediation manager, when one exists; rewardVideoAd and shown are not
     * cleared.
     */
    @Override
    public void destroy() {
        AdLog.log("gm reward:onDestroy");

        if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null) {
            AdLog.log("gm reward:onDestroy done");
            rewardVideoAd.getMediationManager().destroy();
        }
    }
}
