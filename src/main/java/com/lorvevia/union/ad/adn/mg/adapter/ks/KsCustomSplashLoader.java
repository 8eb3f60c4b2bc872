/*
 * Adapts a splash ad from KsAdSDK to the mediation custom-loader contract that SplashBidLoader
 * defines. load checks gating and pulls a config, a param and a listener from the ad slot's extra
 * map. It then requests a splash ad on the main thread and answers through callLoadSuccess (with a
 * price when bidding) or callLoadFail. The loaded KsSplashScreenAd is kept in mSplashAd, which the
 * readiness check, the bid notifications, showAd and onDestroy all read, so these only act after a
 * successful load. Callbacks from the shown ad go to the MgCustomerSplashListener and to the
 * AdSdkUtils report calls.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.SplashBidLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class KsCustomSplashLoader extends SplashBidLoader {

    /**
     * Taken from the slot's extra map in load; every callback checks it for null before use.
     */
    private MgCustomerSplashListener mSplashListener;
    /**
     * Set only in onSplashScreenAdLoad and cleared in onDestroy; while it is null, readiness is
     * NOT_READY, the bid notifications do nothing and showAd attaches nothing.
     */
    private KsSplashScreenAd mSplashAd;
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Optional: load does not require it, and showAd reads it only for the second ads id in
     * reportGroupView.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    /**
     * Slot id from serverConfig; it is parsed to a long for the scene and passed raw to every
     * report call.
     */
    private String mAid;
    /**
     * Written only on the bidding path, so in non-bidding loads the click, view and group-view
     * reports get null here.
     */
    private String mEcpm;

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The check runs on AdThreadUtils.threadPool while the caller blocks on the future.
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (null != mSplashAd && mSplashAd.isAdEnable()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        };
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        try {
            // A timeout after 500 ms, an interrupt, or an exception thrown inside the callable all
            // land in the catch and give NOT_READY.
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus == null) {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
            return adIsReadyStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }


    @Override
    public void bidLoseNotify(double ecpm, int lossReason, Map<String, Object> extra) {
        AdLog.log("ks splash bidding:bidLoseNotify");
        // Runs off the caller's thread; any exception is swallowed, and nothing is reported if no
        // ad was loaded.
        AdThreadUtils.runInBackground(() -> {
            try {
                if (null != mSplashAd) {
                    AdExposureFailedReason exposureFailedReason = new AdExposureFailedReason();
                    // The cast truncates toward zero, e.g. ecpm 123.9 becomes a win price of 123.
                    exposureFailedReason.setWinEcpm((int) Double.valueOf(ecpm).doubleValue());
                    mSplashAd.reportAdExposureFailed(2, exposureFailedReason);
                    AdLog.log("ks splash bidding:sendLossNotification");
                }
            } catch (Exception e) {

            }
        });
    }

    @Override
    public void bidWinNotify(double ecpm, Map<String, Object> extra) {
        AdLog.log("ks splash bidding:bidWinNotify");
        AdThreadUtils.runInBackground(() -> {
            try {
                if (null != mSplashAd) {
                    // The winning price is truncated to int the same way as in bidLoseNotify.
                    mSplashAd.setBidEcpm((int) Double.valueOf(ecpm).doubleValue());
                    AdLog.log("ks splash bidding:sendWinNotification");
                }
            } catch (Exception e) {

            }
        });
    }

    @Override
    public AdSdkConfigModel getAdSdkConfigModel() {
        return mAdSdkConfigModel;
    }

    /**
     * Returns 0 for every input reason.
     */
    @Override
    public int getAdnLoseReason(int reason) {
        return 0;
    }


    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serverConfig) {

        // Both early exits use the same code and message and come before any field is set, so the
        // fields stay null afterwards.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getKuaishouAppId())) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }

        // Each entry is cast straight from the map; an entry of the wrong type throws
        // ClassCastException here, outside the later try block.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) (extraObject.get("extra_key_ad_sdk_config"));
            mWfAdSdkConfigModel = (AdSdkConfigModel) (extraObject.get("extra_key_ad_wf_sdk_config"));
            lorveviaAdParam = ((LorveviaAdParam) (extraObject.get("extra_key_ad_lorvevia_ad_param")));
            mSplashListener = (MgCustomerSplashListener) (extraObject.get("extra_key_ad_lorvevia_ad_listneer"));
        }
        // The waterfall config may be missing; the other three values must all be present to go
        // on.
        boolean isSuccess = mAdSdkConfigModel != null && lorveviaAdParam != null && mSplashListener != null;
        if (!isSuccess) {
            callLoadFail(7000001, "\u5f00\u5c4f\u5e7f\u544a\u53c2\u6570\u9519\u8bef");
            return;
        }

        // The request is posted to the main thread; any Exception or Error inside is turned into
        // callLoadFail.
        AdThreadUtils.runOnMainThread(() -> {
            try {
                mAid = serverConfig.getADNNetworkSlotId();
                AdLog.log("ks splash bidding:doing");
                long adId = 0;
                try {
                    // A null or non-numeric slot id leaves adId at 0, and the scene is still built
                    // and requested with it.
                    adId = Long.parseLong(mAid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                KsScene scene = new KsScene.Builder(adId).build();
                // A query report is sent before every request, whatever the outcome.
                AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "3", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                        lorveviaAdParam.getScene());

                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                    /** 广告物料拉取成功回调 */
                    @Override
                    public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ad) {
                        AdLog.log("ks splash bidding:onADLoaded");
                        if (null != ad) {
                            KsCustomSplashLoader.this.mSplashAd = ad;

                            // Negative prices are clamped, e.g. -1 becomes 0; when
                            // AdUtils.isBiddingType("4") is true, any price is replaced by 50000
                            // before it is logged, stored and passed on.
                            if (KsCustomSplashLoader.this.isBidding()) {
                                double price = ad.getECPM();
                                if (price < 0) {
                                    price = 0;
                                }
                                if (AdUtils.isBiddingType("4")) {
                                    price = 50000;
                                }
                                AdLog.log("ks splash bidding ecpm:" + price);
                                KsCustomSplashLoader.this.mEcpm = Double.toString(price);
                                KsCustomSplashLoader.this.callLoadSuccess(price);
                            } else {
                                KsCustomSplashLoader.this.callLoadSuccess();
                            }
                        } else {
                            // A null ad is reported as a load failure, and mSplashAd keeps
                            // whatever it held before.
                            KsCustomSplashLoader.this.callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                        }
                    }

                    @Override
                    public void onRequestResult(int adNumber) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The log shows the code joined with "12" by concatToInt, while the fill
                        // report and callLoadFail get the raw code.
                        AdLog.log("ks splash bidding:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                        AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "3", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", msg,
                                lorveviaAdParam.getScene());
                        KsCustomSplashLoader.this.callLoadFail(code, msg);
                    }
                });

            } catch (Exception | Error e) {
                callLoadFail(7000001, "开屏广告参数错误");
            }
        });

    }


    @Override
    public void onDestroy() {
        // The superclass teardown runs first; the ad reference is dropped afterwards on a
        // background thread.
        super.onDestroy();
        AdLog.log("ks splash bidding:onDestroy");

        // The clearing is asynchronous, so isReadyCondition or showAd called right after onDestroy
        // may still see the ad.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mSplashAd) {
                        mSplashAd = null;
                        AdLog.log("ks splash bidding:onDestroy done");
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public void showAd(ViewGroup container) {


        // The view is built and attached on a background thread; if the container is null or the
        // ad is gone or disabled, nothing is attached and the listener gets no call.
        AdThreadUtils.runInBackground(() -> {
            if (container != null && null != mSplashAd && mSplashAd.isAdEnable()) {
                final KsSplashScreenAd.SplashScreenAdInteractionListener listener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("ks splash bidding:onAdClick");
                        if (mSplashListener != null) {
                            mSplashListener.onAdClick();
                        }

                        if (null != mAdSdkConfigModel) {
                            // The click report carries the stored ECPM string and the param's
                            // scene.
                            AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "3", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                    mEcpm, lorveviaAdParam.getScene());
                        }
                    }

                    @Override
                    public void onAdShowError(int code, String msg) {
                        // A show error is logged with the same joined code as a load error and
                        // reported through reportFill.
                        AdLog.log("ks splash bidding:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                        if (null != mAdSdkConfigModel) {
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "3", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", msg,
                                    lorveviaAdParam.getScene());
                        }
                        if (mSplashListener != null) {
                            mSplashListener.onShowFail();
                        }
                    }

                    @Override
                    public void onAdShowStart() {
                        AdLog.log("ks splash bidding:onAdShow");
                        if (mSplashListener != null) {
                            mSplashListener.onAdShow();
                        }

                        if (null != mAdSdkConfigModel) {
                            // The view report passes empty strings where the other reports pass
                            // "3", "1" and "4", and it sends no scene.
                            AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                    mEcpm);
                        }
                    }

                    @Override
                    public void onAdShowEnd() {
                        AdLog.log("ks splash bidding:onAdClose");
                        if (mSplashListener != null) {
                            mSplashListener.onAdClose();
                        }
                    }

                    @Override
                    public void onSkippedAd() {
                        // A skip is forwarded as a close, the same as onAdShowEnd.
                        AdLog.log("ks splash bidding:onAdSkipped");
                        AdLog.log("ks splash bidding:onAdClose");
                        if (mSplashListener != null) {
                            mSplashListener.onAdClose();
                        }
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }

                    @Override
                    public void onDownloadTipsDialogCancel() {
                    }
                };
                // The listener is handed to the SDK together with the view, so the callbacks above
                // belong to this view.
                View view = mSplashAd.getView(container.getContext(), listener);
                // Existing children are removed first, so the container ends up holding only the
                // ad view.
                container.removeAllViews();
                container.addView(view);
            }
        });


        // The group-view report runs on the caller's thread and does not wait for the background
        // block, so it is sent even when no view is attached.
        if (null != mAdSdkConfigModel) {
            // Without a waterfall config, the literal "mock1" is sent as the second ads id.
            final String reqID2 = mWfAdSdkConfigModel != null ? mWfAdSdkConfigModel.getAds_id() : "mock1";
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(),
                    mAid, mAdSdkConfigModel.getAds_id(), reqID2, mEcpm);
        }

    }
}
