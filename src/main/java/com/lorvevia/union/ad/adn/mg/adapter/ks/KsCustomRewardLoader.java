/*
 * Connects a Kuaishou reward-video ad to the mediation SDK's custom loader so it can bid or fill
 * inside a waterfall. load checks that the channel is enabled and reads its config objects from
 * the slot's extra map. It then requests the ad on the main thread and, on success, keeps the
 * first ad and reports a price when bidding. The stored ad and config fields are shared with
 * isReadyCondition, the bid notifications and showAd, so those only act after a load has
 * succeeded. showAd forwards playback events to the MgCustomerRewardListener and sends click, view
 * and group-view reports.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.RewardVideoBidLoader;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one loaded ad. Its fields are written by load and its SDK callback, and read or
 * cleared from background and pool threads, with no locking in this class.
 */
public class KsCustomRewardLoader extends RewardVideoBidLoader {
    /**
     * Stays null until onRewardVideoAdLoad receives a non-empty list, and becomes null again once
     * onDestroy's background task runs.
     */
    private KsRewardVideoAd mKsRewardVideoAd;
    /**
     * This and the next three fields are filled together from the slot's extra map in load. Only
     * the waterfall config may stay null without failing the load.
     */
    private MgCustomerRewardListener rewardListener;
    private AdSdkConfigModel mAdSdkConfigModel;
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    /**
     * Text form of the bid price, set only on the bidding branch. Otherwise it stays null and is
     * passed as null to the click, view and group-view reports.
     */
    private String mEcpm;
    /**
     * Assigned inside load's main-thread task, so any report sent before that task runs sees null.
     */
    private String mAid;

    public KsCustomRewardLoader() {
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Callable<MediationConstant.AdIsReadyStatus> task = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mKsRewardVideoAd != null && mKsRewardVideoAd.isAdEnable()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        };
        // Runs the readiness check on the shared pool and waits at most 500 ms. A timeout, an
        // interruption or an exception thrown by the check all end in the catch and give
        // AD_IS_NOT_READY. The pool task is not cancelled.
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(task);
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
            return adIsReadyStatus != null ? adIsReadyStatus : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void bidLoseNotify(double winnerPrice, int lossReason, Map<String, Object> payloadMap) {
        AdLog.log("ks reward bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mKsRewardVideoAd) {
                        AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                        // intValue truncates toward zero, so 123.9 becomes 123. Values above
                        // Integer.MAX_VALUE saturate to it, and NaN becomes 0.
                        adExposureFailedReason.setWinEcpm(Double.valueOf(winnerPrice).intValue());
                        // Any exception from the SDK here is swallowed, so a failed loss report
                        // never reaches the caller.
                        mKsRewardVideoAd.reportAdExposureFailed(2,
                                adExposureFailedReason);
                        AdLog.log("ks reward bidding:sendLossNotification");
                    }
                } catch (Exception e) {
                }
            }
        });


    }

    @Override
    public int getAdnLoseReason(int lossReason) {
        // Returns 0 for every input reason.
        return 0;
    }

    @Override
    public void bidWinNotify(double winnerPrice, Map<String, Object> payloadMap) {
        AdLog.log("ks reward bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mKsRewardVideoAd) {
                        // Uses the same truncation as the loss path, so a winning price of 88.7 is
                        // sent as 88.
                        mKsRewardVideoAd.setBidEcpm(Double.valueOf(winnerPrice).intValue());
                        AdLog.log("ks reward bidding:sendWinNotification");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Both early exits happen before any field is touched, so values from an earlier load on
        // this instance remain in place.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        // The channel is treated as unsupported when no Kuaishou app id is configured.
        if (TextUtils.isEmpty(AdSdkUtils.getKuaishouAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (null != adSlot.getMediationAdSlot() && null != adSlot.getMediationAdSlot().getExtraObject()) {
            Map<String, Object> extraObjects = adSlot.getMediationAdSlot().getExtraObject();
            // These casts throw ClassCastException if a different type is stored under a key. That
            // exception is not caught here.
            mAdSdkConfigModel = (AdSdkConfigModel) extraObjects.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraObjects.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObjects.get("extra_key_ad_lorvevia_ad_param");
            rewardListener = (MgCustomerRewardListener) extraObjects.get("extra_key_ad_lorvevia_ad_listneer");
        }
        // The waterfall config is optional, because showAd falls back to a fixed ads id when it is
        // missing.
        if (null == mAdSdkConfigModel || null == lorveviaAdParam || null == rewardListener) {
            callLoadFail(5000001, "");
            return;
        }
        // Everything inside this task runs on the main thread. Any Exception or Error it throws
        // turns into load failure 5000001 instead of escaping.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("ks reward bidding:doing");
                    // Falls back to 0 when the slot id is null or not numeric. For example, "abc"
                    // makes parseLong throw, the exception is caught, and the request still goes
                    // out with scene id 0.
                    long mid = 0;
                    try {
                        mid = Long.parseLong(mAid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    KsScene KsScene = new KsScene.Builder(mid)
                            .build();
                    // The query report is sent before the SDK request, so the attempt is counted
                    // even if the request then fails.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "1", "1", "4",
                            mAdSdkConfigModel.getPlanId(), mAid,
                            mAdSdkConfigModel.getAds_id(),
                            new String[]{lorveviaAdParam.getScene()});
                    KsAdSDK.getLoadManager().loadRewardVideoAd(KsScene, new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            // concatToInt is used only in this log line. The fill report and
                            // callLoadFail both receive the raw SDK code.
                            AdLog.log("ks reward bidding:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                            // A fill report is sent here only on the error path. The success
                            // callback sends none.
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(),
                                    "1", "1", "4",
                                    mAdSdkConfigModel.getPlanId(),
                                    mAid, mAdSdkConfigModel.getAds_id(),
                                    code + "",
                                    msg,
                                    new String[]{lorveviaAdParam.getScene()});
                            callLoadFail(code, msg);
                        }

                        @Override
                        public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {
                        }

                        @Override
                        public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                            AdLog.log("ks reward bidding:onADLoad");
                            // Only the first ad in the list is kept. A null or empty list leaves
                            // the field null and gives failure 4000017.
                            mKsRewardVideoAd = (list != null && !list.isEmpty()) ? list.get(0) : null;
                            if (mKsRewardVideoAd != null) {
                                if (isBidding()) {
                                    double ecpm = mKsRewardVideoAd.getECPM();
                                    // A negative eCPM is clamped, so -1 becomes 0.
                                    ecpm = ecpm < 0 ? 0 : ecpm;
                                    // When bidding type "4" is active, the price is replaced with
                                    // 50000 whatever the SDK reported.
                                    if (AdUtils.isBiddingType("4")) {
                                        ecpm = 50000;
                                    }
                                    AdLog.log("ks reward bidding ecpm:" + ecpm);
                                    // Double.toString keeps the decimal part, so 50000 is stored
                                    // as "50000.0".
                                    mEcpm = Double.toString(ecpm);
                                    callLoadSuccess(ecpm);
                                } else {
                                    // A non-bidding success reports no price and leaves mEcpm
                                    // unchanged.
                                    callLoadSuccess();
                                }
                            } else {
                                callLoadFail(4000017, "广告物料为空");
                            }
                        }
                    });
                } catch (Exception | Error e) {
                    callLoadFail(5000001, "");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The ad is cleared asynchronously after the parent's cleanup, so isReadyCondition called
        // right afterwards may still find it.
        super.onDestroy();
        AdLog.log("ks reward bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mKsRewardVideoAd) {
                        mKsRewardVideoAd = null;
                        AdLog.log("ks reward bidding:onDestroy done");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void showAd(Activity activity) {
        // Returns at once while showing happens on a background thread. A null activity or a
        // disabled ad shows nothing and fires no listener callback.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null == activity) {
                    return;
                }
                if (mKsRewardVideoAd != null && mKsRewardVideoAd.isAdEnable()) {
                    // The interaction listener is set on every call, just before each show.
                    mKsRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            AdLog.log("ks reward bidding:onAdClick");
                            if (rewardListener != null) {
                                rewardListener.onAdClick();
                            }
                            if (null != mAdSdkConfigModel) {
                                // The click report uses the scene from the ad param, but the null
                                // check here covers only the config model.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(),
                                        "1", "1", "4",
                                        mAdSdkConfigModel.getPlanId(),
                                        mAid,
                                        mAdSdkConfigModel.getAds_id(), mEcpm,
                                        new String[]{lorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onPageDismiss() {
                            AdLog.log("ks reward bidding:onAdClose");
                            if (rewardListener != null) {
                                rewardListener.onAdClose();
                            }
                        }

                        @Override
                        public void onVideoPlayError(int code, int extra) {
                            AdLog.log("ks reward bidding:onVideoError");
                            if (rewardListener != null) {
                                rewardListener.onVideoError();
                            }
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            AdLog.log("ks reward bidding:onVideoComplete");
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoPlayStart() {
                            AdLog.log("ks reward bidding:onAdShow");
                            if (rewardListener != null) {
                                rewardListener.onAdShow();
                            }
                            if (null != mAdSdkConfigModel) {
                                // Unlike the click report, the view report passes empty channel
                                // tags and no scene. It fires when video playback starts.
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "",
                                        "", "", mAdSdkConfigModel.getPlanId(),
                                        mAid, mAdSdkConfigModel.getAds_id(), mEcpm,
                                        new String[]{});
                            }
                        }

                        @Override
                        public void onVideoSkipToEnd(long time) {
                            AdLog.log("ks reward bidding:onSkippedVideo");
                            if (rewardListener != null) {
                                rewardListener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void onRewardVerify() {
                            AdLog.log("ks reward bidding:onReward");
                            if (rewardListener != null) {
                                // The reward is always reported as granted, and only through the
                                // plain verify callback.
                                rewardListener.onReward(true);
                            }
                        }

                        // Step-based and extra reward callbacks are ignored, so they reach no
                        // listener.
                        @Override
                        public void onRewardStepVerify(int currentStep, int totalStep) {
                        }

                        @Override
                        public void onExtraRewardVerify(int rewardType) {
                        }
                    });
                    // Sound is enabled only when the ad param exists and getVolumeOn returns true.
                    KsVideoPlayConfig playConfig = new KsVideoPlayConfig
                            .Builder()
                            .videoSoundEnable(lorveviaAdParam != null && lorveviaAdParam.getVolumeOn()) //是否开启声音
                            .build();
                    mKsRewardVideoAd.showRewardVideoAd(activity, playConfig);
                }
            }
        });
        // This runs on the calling thread before the background show, so the group view is
        // reported even when no ad ends up being shown.
        if (null != mAdSdkConfigModel) {
            // Used as the waterfall ads id whenever no waterfall config came in the extra map.
            String wfAdsd = "mock1";
            if (null != mWfAdSdkConfigModel) {
                wfAdsd = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(),
                    "", "", "", mAdSdkConfigModel.getPlanId(),
                    mAid, mAdSdkConfigModel.getAds_id(), wfAdsd, mEcpm,
                    new String[]{});
        }

    }


}
