/*
 * Loads and shows a KsAdSDK interstitial as a custom mediation network, with optional bidding.
 * load pulls the config models, ad param and listener out of the slot's extra object, then on the
 * main thread builds a scene from the network slot id and requests the ad. The first returned ad
 * is kept in mInterstitialAd and reported with or without an eCPM. The readiness check, bid
 * notifications, showAd and onDestroy all read that shared field, so they only act after a
 * successful load. showAd attaches an interaction listener that forwards events to the host
 * listener and reporting helpers, then shows the ad.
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
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.BiddingInterstitialLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerInterstitialListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class KsCustomInterstitialLoader extends BiddingInterstitialLoader {

    /**
     * Set by the load callback, read by every other method and cleared by onDestroy; null means
     * nothing is loaded or shown.
     */
    private KsInterstitialAd mInterstitialAd;
    private MgCustomerInterstitialListener interstitialListener;
    private LorveviaAdParam lorveviaAdParam;
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Waterfall config, optional; showAd uses only its ads id for the group view report.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    /**
     * The network slot id from the service config, kept as a string for the reports even when it
     * can't be parsed into a position id.
     */
    private String mAid;
    /**
     * The bid eCPM as text, set only in the bidding branch of the load callback; it stays null for
     * non-bidding loads and is passed as-is to the reports.
     */
    private String mEcpm;

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Checked on the worker pool, waiting at most 500 ms for the answer
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mInterstitialAd != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        };
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        try {
            // A timeout, interruption or task failure lands in the catch and is reported as not
            // ready instead of blocking the caller past 500 ms.
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void bidLoseNotify(final double winnerPrice, int fail_type, Map<String, Object> extraObject) {
        AdLog.log("ks interstitial bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        AdExposureFailedReason reason = new AdExposureFailedReason();
                        // The winning price is truncated to an int, for example 1234.9 becomes
                        // 1234, before being handed to the SDK loss report.
                        reason.setWinEcpm(Double.valueOf(winnerPrice).intValue());

                        mInterstitialAd.reportAdExposureFailed(2, reason);
                        AdLog.log("ks interstitial bidding:sendLossNotification");
                    }

                } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> extraObject) {
        AdLog.log("ks interstitial bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {

                        // Same truncation as the loss path, for example 88.6 is sent as 88.
                        mInterstitialAd.setBidEcpm(Double.valueOf(winnerPrice).intValue());
                        AdLog.log("ks interstitial bidding:sendWinNotification");
                    }

                } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public int getAdnLoseReason(int fail_type) {
        // Always 0, whatever fail_type is passed.
        return 0;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Both guards fail the load immediately with the same code and message, before any config
        // is read.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getKuaishouAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        // The fields are only assigned when the extra object exists, so without it they keep
        // whatever an earlier load on this instance left in them.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            interstitialListener = (MgCustomerInterstitialListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
        }

        // The waterfall config is not required here; only these three are needed by the request
        // and its reports.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || interstitialListener == null) {
            callLoadFail(6000001, "");
            return;
        }

        // The whole request runs on the main thread, and any Exception or Error thrown while
        // building or sending it becomes a load failure below.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("ks interstitial bidding:doing");
                    // If the slot id isn't a number, for example "abc", the parse fails and the
                    // scene is built with position id 0 instead of aborting the load.
                    long adPosId = 0;
                    try {
                        adPosId = Long.parseLong(mAid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    KsScene scene = new KsScene.Builder(adPosId).build();
                    // The query is reported before the request is sent, so a report exists even
                    // when loading then fails.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "2", "1", "4",
                            mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
                    KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            // The logged code goes through concatToInt, but the fill report and
                            // callLoadFail receive the raw SDK code.
                            AdLog.log("ks interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1", "4",
                                    mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", msg,
                                    lorveviaAdParam.getScene());
                            callLoadFail(code, msg);
                        }

                        @Override
                        public void onRequestResult(int adNumber) {

                        }

                        @Override
                        public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                            AdLog.log("ks interstitial bidding:onADLoad");

                            // Only the first ad of a non-empty list is kept; a null or empty list
                            // leaves the field null and fails the load below.
                            mInterstitialAd = (list != null && !list.isEmpty()) ? list.get(0) : null;
                            if (mInterstitialAd != null) {
                                if (isBidding()) {
                                    double ecpm = mInterstitialAd.getECPM();
                                    // A negative SDK eCPM is clamped to 0, for example -5 becomes
                                    // 0.
                                    ecpm = ecpm < 0 ? 0 : ecpm;
                                    // When this bidding type check passes, the reported eCPM is
                                    // forced to 50000 whatever the SDK returned, and
                                    // Double.toString stores it as "50000.0".
                                    if (AdUtils.isBiddingType("4")) {
                                        ecpm = 50000;
                                    }
                                    AdLog.log("ks interstitial bidding ecpm:" + ecpm);
                                    mEcpm = Double.toString(ecpm);
                                    callLoadSuccess(ecpm);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                // A callback with no usable ad still counts as a load failure,
                                // with its own code.
                                callLoadFail(4000017, "广告物料为空");
                            }
                        }
                    });

                } catch (Exception | Error ignored) {
                    // This catch also covers the synchronous part of loadInterstitialAd; callbacks
                    // the SDK delivers later are not inside it.
                    callLoadFail(6000001, "");
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        // The field is cleared on a background thread, so onDestroy returns before the reference
        // is actually dropped.
        super.onDestroy();
        AdLog.log("ks interstitial bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd = null;
                        AdLog.log("ks interstitial bidding:onDestroy done");
                    }
                } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With a null activity or no loaded ad the background task does nothing, yet the
                // group view report after it still runs.
                if (activity != null && mInterstitialAd != null) {
                    mInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            AdLog.log("ks interstitial bidding:onAdClick");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClick();
                            }
                            // Reporting uses the load-time fields, so mAid and mEcpm reflect the
                            // most recent load on this instance.
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "2", "1", "4",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm,
                                        lorveviaAdParam.getScene());
                            }
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdShow() {
                            AdLog.log("ks interstitial bidding:onAdShow");
                            if (interstitialListener != null) {
                                interstitialListener.onAdShow();
                            }
                            // Unlike the click report, the view report passes empty strings for
                            // the three fixed codes and leaves out the scene.
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                        mEcpm);
                            }

                        }

                        @Override
                        public void onPageDismiss() {
                            AdLog.log("ks interstitial bidding:onAdClose");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClose();
                            }
                        }

                        @Override
                        public void onSkippedAd() {
                            AdLog.log("ks interstitial bidding:onSkippedVideo");
                            if (interstitialListener != null) {
                                interstitialListener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void onVideoPlayStart() {

                        }

                        @Override
                        public void onVideoPlayEnd() {
                            AdLog.log("ks interstitial bidding:onVideoComplete");
                            if (interstitialListener != null) {
                                interstitialListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoPlayError(int code, int extra) {
                            AdLog.log("ks interstitial bidding:onVideoError");
                            if (interstitialListener != null) {
                                interstitialListener.onVideoError();
                            }
                        }
                    });
                    // Sound is enabled only when an ad param exists and asks for volume on;
                    // otherwise the video plays muted.
                    KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                            .videoSoundEnable(lorveviaAdParam != null && lorveviaAdParam.getVolumeOn()).build();
                    mInterstitialAd.showInterstitialAd(activity, config);
                }
            }
        });

        // The group view report is sent on the calling thread right after the background task is
        // queued, so it does not wait for the ad to be shown.
        if (mAdSdkConfigModel != null) {
            // This placeholder is reported as the waterfall ads id when no waterfall config was
            // supplied with the load.
            String ads_id = "mock1";
            if (mWfAdSdkConfigModel != null) {
                ads_id = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(),
                    mAid, mAdSdkConfigModel.getAds_id(), ads_id, mEcpm);
        }
    }

}
