/*
 * Loads, bids on and shows a vivo unified interstitial ad as a custom network inside the mediation
 * framework's interstitial loader. load rejects the channel early if a bidding-type check or the
 * vivo app id says so. It then pulls the config models, param and listener out of the slot's extra
 * map and, on the main thread, builds the vivo ad, attaches ad and media listeners, sends a query
 * report and requests the ad. SDK callbacks become load success (with a price when bidding) or
 * load failure, forward show, click, close and video events to the stored listener, and send view,
 * click and fill reports. The mInterstitialAd field is shared by the readiness check, the bid
 * notifications, showAd and onDestroy, most of which read or clear it from background tasks.
 */
package com.lorvevia.union.ad.adn.mg.adapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerInterstitialListener;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.BiddingInterstitialLoader;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VivoCustomInterstitialLoader extends BiddingInterstitialLoader {

    private MgCustomerInterstitialListener interstitialListener;
    private UnifiedVivoInterstitialAd mInterstitialAd;
    private AdSdkConfigModel mAdSdkConfigModel;

    /**
     * Optional waterfall config; only read in showAd to pick the ad id for the group-view report.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;


    private LorveviaAdParam lorveviaAdParam;
    /**
     * Slot id from the service config, set inside the main-thread task of load before any report
     * that carries it.
     */
    private String mAid;
    /**
     * Price as a string, set only on a bidding load success; for non-bidding loads it stays null,
     * so view and click reports carry null.
     */
    private String mEcpm;

    /**
     * Readiness only means the ad object exists, not that the SDK finished loading it; after
     * onDestroy clears the field this reports not ready.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Callable<MediationConstant.AdIsReadyStatus> call = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mInterstitialAd != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        };
        Future<MediationConstant.AdIsReadyStatus> statusFuture = AdThreadUtils.threadPool.submit(call);
        try {
            // Waits at most 500 ms for the pool task; a timeout, interruption or task failure is
            // caught below and reported as not ready.
            MediationConstant.AdIsReadyStatus status = statusFuture.get(500L, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    /**
     * The price is cast to int, truncating decimals (123.9 becomes 123); loseReason is passed
     * through unchanged, and any SDK exception is swallowed.
     */
    @Override
    public void bidLoseNotify(final double price, final int loseReason, Map<String, Object> otherBiddingParams) {
        AdLog.log("vivo interstitial bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.sendLossNotification(loseReason, (int)price);
                        AdLog.log("vivo interstitial bidding:sendLossNotification");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void bidWinNotify(final double price, Map<String, Object> otherBiddingParams) {
        AdLog.log("vivo interstitial bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        // Same int truncation as the loss notification; nothing is sent if the ad
                        // was never built or was cleared by onDestroy.
                        mInterstitialAd.sendWinNotification((int) price);
                        AdLog.log("vivo interstitial bidding:sendWinNotification");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Maps framework loss reasons to the codes this network gets: low price 1, timeout 2, no ad 3,
     * and any other reason 10001.
     */
    @Override
    public int getAdnLoseReason(int reason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == reason) {
            return 1;
        }
        if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == reason) {
            return 2;
        }

        if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == reason) {
            return 3;
        }
        return 10001;
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig config) {
        // Both early exits fail with the same code and message before the slot is touched, so no
        // reports are sent for them.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getVivoAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }


        // Nested null checks let a slot without mediation data or extras fall through to the
        // required-field check below; a missing key yields null the same way.
        if (adSlot.getMediationAdSlot() != null) {
            if (adSlot.getMediationAdSlot().getExtraObject() != null) {
                Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
                mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
                mWfAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_wf_sdk_config");
                lorveviaAdParam = (LorveviaAdParam)extraObject.get("extra_key_ad_lorvevia_ad_param");
                interstitialListener = (MgCustomerInterstitialListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
            }
        }
        // The waterfall config is optional, but the main config, param and listener are required;
        // missing any fails with 6000001 and an empty message.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || interstitialListener == null) {
            callLoadFail(6000001, "");
            return;
        }
        // Building and loading happen in a posted task, so load returns before the ad exists and
        // the outcome arrives only through callLoadSuccess or callLoadFail.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = config.getADNNetworkSlotId();
                    AdLog.log("vivo interstitial bidding:doing");
                    AdParams.Builder builder = new AdParams.Builder(mAid);
                    String appName = AdSdkUtils.getAppName();
                    builder.setBackUrlInfo(new BackUrlInfo("", appName));
                    AdParams adParams = builder.build();
                    // The param's context is cast to Activity; a non-Activity context throws
                    // ClassCastException, which the catch at the end turns into load failure
                    // 6000001.
                    mInterstitialAd = new UnifiedVivoInterstitialAd((Activity) lorveviaAdParam.getContext(), adParams, new UnifiedVivoInterstitialAdListener() {

                        @Override
                        public void onAdReady() {
                            AdLog.log("vivo interstitial bidding:onADLoad");
                            if (mInterstitialAd != null) {
                                // Bidding path: a negative SDK price is clamped to 0, and bidding
                                // type "6" overrides it with 50000; e.g. getPrice -5 becomes 0, so
                                // mEcpm is "0.0".
                                if (isBidding()) {
                                    double ecpm = mInterstitialAd.getPrice();
                                    if (ecpm < 0) {
                                        ecpm = 0;
                                    }
                                    if (AdUtils.isBiddingType("6")) {
                                        ecpm = 50000;
                                    }
                                    AdLog.log("vivo interstitial bidding ecpm:" + ecpm);
                                    mEcpm = Double.toString(ecpm);
                                    callLoadSuccess(ecpm);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                // Reached when onDestroy cleared the field before the SDK reported
                                // the ad ready.
                                callLoadFail(4000017, "广告物料为空");
                            }
                        }

                        @Override
                        public void onAdShow() {
                            AdLog.log("vivo interstitial bidding:onAdShow");
                            if (interstitialListener != null) {
                                interstitialListener.onAdShow();
                            }
                            // Unlike the click report, the view report sends empty strings for
                            // three fields and no scene.
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid,
                                        mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{});
                            }
                        }

                        @Override
                        public void onAdClose() {
                            AdLog.log("vivo interstitial bidding:onADClose");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClose();
                            }
                        }

                        @Override
                        public void onAdFailed(VivoAdError vivoAdError) {
                            // A null error yields code -1 and an empty message; the log prefixes
                            // the code with "14" via concatToInt, but the fill report and
                            // callLoadFail get the raw code.
                            int code = -1;
                            if (vivoAdError != null) {
                                code = vivoAdError.getCode();
                            }
                            String msg = "";
                            if (vivoAdError != null) {
                                msg = vivoAdError.getMsg();
                            }
                            AdLog.log("vivo interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + msg);

                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1",
                                    "6", mAdSdkConfigModel.getPlanId(), mAid,
                                    mAdSdkConfigModel.getAds_id(), code + "", msg, new String[]{lorveviaAdParam.getScene()});

                            callLoadFail(code, msg);
                        }

                        @Override
                        public void onAdClick() {
                            AdLog.log("vivo interstitial bidding:onAdClick");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClick();
                            }
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "2", "1",
                                        "6", mAdSdkConfigModel.getPlanId(), mAid,
                                        mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{lorveviaAdParam.getScene()});
                            }
                        }
                    });

                    // Only completion and error are forwarded to the listener; start, play, pause
                    // and cached events are ignored.
                    mInterstitialAd.setMediaListener(new MediaListener() {
                        @Override
                        public void onVideoStart() {

                        }

                        @Override
                        public void onVideoPlay() {

                        }

                        @Override
                        public void onVideoPause() {

                        }

                        @Override
                        public void onVideoCompletion() {
                            AdLog.log("vivo interstitial bidding:onVideoComplete");
                            if (interstitialListener != null) {
                                interstitialListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoError(VivoAdError vivoAdError) {
                            AdLog.log("vivo interstitial bidding:onVideoError");
                            if (interstitialListener != null) {
                                interstitialListener.onVideoError();
                            }
                        }

                        @Override
                        public void onVideoCached() {

                        }

                    });

                    // The query report is sent after both listeners are attached and just before
                    // the load request.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "2", "1",
                            "6", mAdSdkConfigModel.getPlanId(), mAid,
                            mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});


                    if (mInterstitialAd != null) {
                        mInterstitialAd.loadAd();
                    }
                } catch (Exception | Error e) {
                    callLoadFail(6000001, "");
                }
            }
        });

    }


    /**
     * Clears the ad reference in a background task after the parent cleanup; afterwards readiness,
     * bid notifications and showAd all treat the ad as absent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.log("vivo interstitial bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd = null;
                        AdLog.log("vivo interstitial bidding:onDestroy done");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * The show call runs in a background task and is skipped if the activity or ad is null, while
     * the group-view report below runs right away on the caller's thread without waiting for it.
     */
    @Override
    public void showAd(final Activity activity) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity == null || mInterstitialAd == null) {
                    return;
                }
                mInterstitialAd.showAd();
            }
        });

        // The report depends only on the main config, so it is sent even when the ad is null and
        // nothing is shown.
        if (mAdSdkConfigModel != null) {

            // Defaults to "mock1" when there is no waterfall config; otherwise the waterfall
            // config's ad id is used.
            String adId = "mock1";
            if (mWfAdSdkConfigModel != null) {
                adId = mWfAdSdkConfigModel.getAds_id();
            }

            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(),
                    mAid, mAdSdkConfigModel.getAds_id(), adId, mEcpm, new String[]{});
        }
    }


}
