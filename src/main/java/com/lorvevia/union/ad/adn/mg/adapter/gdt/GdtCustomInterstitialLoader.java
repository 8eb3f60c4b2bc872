/*
 * Adapts the GDT unified interstitial to the mediation layer's custom bidding interstitial
 * contract. load takes the config, ad param and listener from the slot extras, then builds and
 * loads the ad on the main thread. The SDK callbacks report load success, with a price when
 * bidding, or failure, and forward exposure, click, close and render failure to the listener along
 * with tracking reports. The mediation layer then calls isReadyCondition, showAd, the bid
 * notifications and onDestroy, all acting on the single mInterstitialAd field from pool or
 * background threads. load must run first, and showAd consumes the ad by clearing that field.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.BiddingInterstitialLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerInterstitialListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class GdtCustomInterstitialLoader extends BiddingInterstitialLoader {
    /**
     * The current ad. Each load replaces it, and showAd and onDestroy clear it; main, pool and
     * background threads all read it.
     */
    private UnifiedInterstitialAD mInterstitialAd;
    private String mAid;
    /**
     * String form of the bid price, set in onADReceive only on the bidding path; it stays null
     * otherwise and is passed as-is to the view, click and group-view reports.
     */
    private String mEcpm;
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Optional: showAd's group-view report uses only its ads id.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerInterstitialListener mgCustomerInterstitialListener;

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Readiness is checked on the worker pool, waiting at most 500 ms for the answer
        FutureTask<MediationConstant.AdIsReadyStatus> task = new FutureTask<MediationConstant.AdIsReadyStatus>(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mInterstitialAd != null && mInterstitialAd.isValid()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        AdThreadUtils.threadPool.submit(task);
        try {
            // A timeout, interruption or exception from the callable lands in the catch, and the
            // method then falls back to AD_IS_NOT_READY, as it does for a null result.
            MediationConstant.AdIsReadyStatus adIsReadyStatus = task.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, Map<String, Object> extFields) {
        AdLog.log("gdt interstitial bidding:bidLoseNotify");
        // Runs off the caller's thread and swallows SDK failures; nothing is sent if no ad was
        // loaded, or if it was already shown or destroyed.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        Map<String, Object> extraOptions = new HashMap<>();
                        // The winning price is truncated toward zero, so 123.9 is sent as 123.
                        extraOptions.put("winPrice", (new Double(winnerPrice)).intValue());
                        extraOptions.put("lossReason", loseReason);
                        extraOptions.put("", 2);
                        mInterstitialAd.sendLossNotification(extraOptions);
                        AdLog.log("gdt interstitial bidding:sendLossNotification");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> extFields) {
        AdLog.log("gdt interstitial bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the same truncation as the loss path: a winning price of 87.5 is sent
                    // as 87.
                    if (mInterstitialAd != null) {
                        Map<String, Object> extraOptions = new HashMap<>();
                        // 此 key 值描述比价胜利时 GroMore 要给广点通方的出价
                        extraOptions.put("expectCostPrice", (new Double(winnerPrice)).intValue());
                        mInterstitialAd.sendWinNotification(extraOptions);
                        AdLog.log("gdt interstitial bidding:sendWinNotification");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getAdnLoseReason(int mLossReason) {
        // Only LOW_PRICE maps to 1; every other mediation loss reason becomes 10001.
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == mLossReason) {
            return 1;
        } else {
            return 10001;
        }
    }

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Both early exits fail with 4000019 before any field is touched, so a rejected load
        // leaves the previous ad in place.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getGdtAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        // These fields are overwritten only when extras exist; otherwise values from an earlier
        // load remain and can satisfy the null check below.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> map = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) map.get("extra_key_ad_lorvevia_ad_param");
            mgCustomerInterstitialListener = (MgCustomerInterstitialListener) map.get("extra_key_ad_lorvevia_ad_listneer");
        }
        // mWfAdSdkConfigModel is not required here because showAd handles it being null.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mgCustomerInterstitialListener == null) {
            callLoadFail(6000001, "");
            return;
        }
        // The ad is built and loaded on the main thread. If the param holds a Context that is not
        // an Activity, the cast below throws, and the catch turns that into a 6000001 failure.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("gdt interstitial bidding:doing");
                    // An earlier ad is closed and destroyed before the field is replaced, so this
                    // loader keeps only one live instance.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.close();
                        mInterstitialAd.destroy();
                    }
                    mInterstitialAd = new UnifiedInterstitialAD((Activity) lorveviaAdParam.getContext(), mAid, new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            AdLog.log("gdt interstitial bidding:onADLoad");
                            if (mInterstitialAd != null) {
                                // In bidding mode a negative SDK price is raised to 0 (for example
                                // -1 becomes 0), and when AdUtils.isBiddingType("3") holds it is
                                // overridden with 50000.0. The result is stored in mEcpm for the
                                // later view and click reports.
                                if (isBidding()) {
                                    double eCPM = mInterstitialAd.getECPM();
                                    if (eCPM < 0) {
                                        eCPM = 0;
                                    }
                                    if (AdUtils.isBiddingType("3")) {
                                        eCPM = 50000.0;
                                    }
                                    AdLog.log("gdt interstitial bidding ecpm:" + eCPM);
                                    mEcpm = Double.toString(eCPM);
                                    callLoadSuccess(eCPM);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                // Reached when the field was cleared between loadAD and this
                                // callback, for example by onDestroy.
                                callLoadFail(4000017, "广告物料为空");
                            }

                        }

                        @Override
                        public void onVideoCached() {

                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            String msg = "";
                            // The code 4000011 and an empty message apply when the SDK passes no
                            // error object; the fill report and callLoadFail receive the same code
                            // and message.
                            int code = 4000011;
                            if (adError != null) {
                                code = adError.getErrorCode();
                                msg = adError.getErrorMsg();
                            }
                            AdLog.log("gdt interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1", "3",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                        code + "", msg, new String[]{lorveviaAdParam.getScene()});
                            }
                            callLoadFail(code, msg);

                        }

                        @Override
                        public void onADOpened() {

                        }

                        @Override
                        public void onADExposure() {
                            AdLog.log("gdt interstitial bidding:onAdShow");
                            // Exposure is forwarded to the listener, then reported with mEcpm,
                            // which is null when the load was not a bidding one.
                            if (mgCustomerInterstitialListener != null)
                                mgCustomerInterstitialListener.onAdShow();
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                        mEcpm, new String[]{});
                            }
                        }

                        @Override
                        public void onADClosed() {
                            AdLog.log("gdt interstitial bidding:onADClose");
                            if (mgCustomerInterstitialListener != null)
                                mgCustomerInterstitialListener.onAdClose();
                        }

                        @Override
                        public void onRenderSuccess() {
                        }

                        @Override
                        public void onRenderFail() {
                            AdLog.log("gdt interstitial bidding:onRenderFail");
                            // A render failure reaches the listener as onVideoError.
                            if (mgCustomerInterstitialListener != null)
                                mgCustomerInterstitialListener.onVideoError();
                        }

                        @Override
                        public void onADLeftApplication() {

                        }

                        @Override
                        public void onADClicked() {
                            AdLog.log("gdt interstitial bidding:onADClick");
                            // A click goes to the listener first, then to a click report carrying
                            // the scene from lorveviaAdParam.
                            if (mgCustomerInterstitialListener != null)
                                mgCustomerInterstitialListener.onAdClick();
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "2", "1", "3",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                        mEcpm, new String[]{lorveviaAdParam.getScene()});
                            }
                        }
                    });
                    // Autoplay and detail-page audio are both muted exactly when getVolumeOn() is
                    // false.
                    VideoOption videoOption = new VideoOption.Builder()
                            .setAutoPlayMuted(!lorveviaAdParam.getVolumeOn())
                            .setAutoPlayPolicy(1)
                            .setDetailPageMuted(!lorveviaAdParam.getVolumeOn())
                            .build();
                    mInterstitialAd.setVideoOption(videoOption);
                    // The query report is sent before loadAD, so it comes before any fill report
                    // from onNoAD.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "2", "1", "3",
                            mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                            new String[]{lorveviaAdParam.getScene()});
                    mInterstitialAd.loadAD();
                } catch (Exception | Error e) {
                    callLoadFail(6000001, "");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The superclass runs first. The SDK destroy then happens asynchronously, so the field can
        // still be set briefly after this method returns.
        super.onDestroy();
        AdLog.log("gdt interstitial bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.destroy();
                        mInterstitialAd = null;
                        AdLog.log("gdt interstitial bidding:onDestroy done");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void showAd(final Activity activity) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ad must still be valid. After showing, the field is cleared, so
                    // isReadyCondition reports not ready and a second showAd or onDestroy leaves
                    // it alone.
                    if (activity != null && mInterstitialAd != null && mInterstitialAd.isValid()) {
                        mInterstitialAd.show(activity);
                        mInterstitialAd = null;
                    }
                } catch (Throwable e) {
                    if (mgCustomerInterstitialListener != null)
                        mgCustomerInterstitialListener.onVideoError();
                }
            }
        });
        // The group-view report is sent on the caller's thread without waiting for the background
        // show. It uses the waterfall ads id, or the literal "mock1" when that config is absent.
        if (mAdSdkConfigModel != null) {
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "",
                    mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mWfAdSdkConfigModel != null ? mWfAdSdkConfigModel.getAds_id() : "mock1", mEcpm, new String[]{});
        }
    }
}
