/*
 * Loads and shows interstitial ads from the network's SDK on behalf of the mediation framework.
 * load applies the gating checks and pulls the config, ad param and app listener out of the slot's
 * extra map. It then creates the SDK ad on the main thread, attaches a listener, reports a query
 * and starts loading. The listener turns SDK readiness into callLoadSuccess, carrying a price when
 * bidding, and forwards show, click and close to the app listener while reporting view, click and
 * fill. mInterstitialAd is shared by the main thread, background runnables and the pool; bid
 * notifications, show and destroy act only while it is non-null, and onDestroy clears it.
 */
package com.lorvevia.union.ad.adn.mg.adapter.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.BiddingInterstitialLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerInterstitialListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class OppoCustomInterstitialLoader extends BiddingInterstitialLoader {
    /**
     * Assigned in load on the main thread and read from background tasks. It is null before load
     * and again after onDestroy, and every null check here relies on that.
     */
    private InterstitialAd mInterstitialAd;
    private String mAid;
    /**
     * Set in onAdReady only on the bidding path, so it stays null for non-bidding loads and is
     * passed as-is to the view, click and group-view reports.
     */
    private String mEcpm;
    /**
     * load requires mAdSdkConfigModel. mWfAdSdkConfigModel is optional and is read only by showAd.
     */
    private AdSdkConfigModel mAdSdkConfigModel,mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerInterstitialListener interstitialListener;

    public OppoCustomInterstitialLoader() {
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // 该广告类型下，ADN 的 SDK 判断是否满足展示条件，mInterstitialAd有值即可。
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mInterstitialAd != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        };
        // The null check runs on the shared pool and the caller waits at most 500 ms. A timeout,
        // interruption or task error is caught and the ad is reported not ready.
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        try {
            MediationConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, Map<String, Object> extraObject) {
        AdLog.log("oppo interstitial bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        // The double winning price is truncated toward zero into an int, so 123.9
                        // becomes 123.
                        mInterstitialAd.notifyRankLoss(loseReason, "other", Double.valueOf(winnerPrice).intValue());
                        AdLog.log("oppo interstitial bidding:sendLossNotification");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> extraObject) {
        AdLog.log("oppo interstitial bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        // Same truncation as in bidLoseNotify: a winning price of 80.5 is sent as
                        // 80.
                        mInterstitialAd.notifyRankWin(Double.valueOf(winnerPrice).intValue());
                        AdLog.log("oppo interstitial bidding:sendWinNotification");
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    @Override
    public int getAdnLoseReason(int winCpm) {
        // Mediation loss-reason codes are mapped to 1 for low price, 2 for timeout and 3 for no ad
        // or bad ad data; any other value gives 4. A TIME_OUT code therefore returns 2.
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == winCpm) {
            return 1;
        }
        if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == winCpm) {
            return 2;
        }
        if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == winCpm || MediationConstant.BiddingLossReason.AD_DATA_ERROR.getLossReason() == winCpm) {
            return 3;
        }
        return 4;
    }

    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {

        // Loading is refused before any other check when bidding type "2" is active or no app id
        // is configured. Both cases fail with the same code and message.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getOppoAppId())) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        // Each extra value is cast directly. A value of the wrong type throws ClassCastException
        // here, outside the try further down, so it leaves load instead of becoming callLoadFail.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            interstitialListener = (MgCustomerInterstitialListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");

        }
        // mWfAdSdkConfigModel is not checked here. The other three must be present, or load fails
        // before the SDK is touched.
        if (null == mAdSdkConfigModel || null == lorveviaAdParam || null == interstitialListener) {
            callLoadFail(6000001, "");
            return;
        }
        // The SDK ad is built on the main thread. The ad param's context is cast to Activity, and
        // if that cast fails the catch below turns it into a load failure.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("oppo interstitial bidding:doing");
                    mInterstitialAd = new InterstitialAd((Activity) lorveviaAdParam.getContext(), mAid);
                    mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                        @Override
                        public void onAdReady() {
                            AdLog.log("oppo interstitial bidding:onADLoad");
                            if (mInterstitialAd != null) {
                                // On the bidding path a negative eCPM is clamped to 0, and bidding
                                // type "7" replaces the price with 50000. An eCPM of -1 is
                                // therefore reported as 0, or as 50000 under type "7".
                                if (isBidding()) {
                                    double price = mInterstitialAd.getECPM();
                                    price = price < 0 ? 0 : price;
                                    if (AdUtils.isBiddingType("7")) {
                                        price = 50000;
                                    }
                                    AdLog.log("oppo interstitial bidding ecpm:" + price);
                                    // The stored text comes from Double.toString, so a price of
                                    // 50000 is stored as "50000.0".
                                    mEcpm = Double.toString(price);
                                    callLoadSuccess(price);
                                } else {
                                    callLoadSuccess();
                                }

                            } else {
                                // This is reached if the ad field was cleared, for example by
                                // onDestroy, before the SDK reported ready.
                                callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                            }

                        }

                        @Override
                        public void onAdShow() {
                            AdLog.log("oppo interstitial bidding:onAdShow");
                            if (null != interstitialListener) {
                                interstitialListener.onAdShow();
                            }
                            // The view report is skipped when no config model was set, while the
                            // app listener is still notified.
                            if (null != mAdSdkConfigModel) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{});
                            }

                        }

                        @Override
                        public void onAdClick() {
                            AdLog.log("oppo interstitial bidding:onAdClick");
                            if (null != interstitialListener) {
                                interstitialListener.onAdClick();
                            }
                            if (null != mAdSdkConfigModel) {
                                // The click report adds the current scene from lorveviaAdParam as
                                // its single extra value.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "2", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{lorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onAdClose() {
                            AdLog.log("oppo interstitial wf:onLandingPageClose");
                            if (null != interstitialListener) {
                                interstitialListener.onAdClose();
                            }
                        }

                        @Override
                        public void onAdFailed(int code, String msg) {
                            // An empty or null message is normalised to "" before it is logged,
                            // reported and passed to callLoadFail.
                            if(TextUtils.isEmpty(msg)){
                                msg = "";
                            }
                            // Only the log shows the code combined with "15" through concatToInt.
                            // The fill report and callLoadFail receive the raw SDK code.
                            AdLog.log("oppo interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("15", code) + "-message:" + msg);
                            // This dereferences mAdSdkConfigModel and lorveviaAdParam without
                            // checks and depends on load having verified that both are non-null.
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),code+"",msg, new String[]{lorveviaAdParam.getScene()});
                            callLoadFail(code, msg);
                        }

                        @Override
                        public void onAdFailed(String msg) {

                        }
                    });
                    // The query report follows setAdListener and precedes loadAd, so every
                    // callback triggered by loadAd already finds the listener in place.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "2", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});
                    mInterstitialAd.loadAd();
                } catch (Exception | Error error) {
                    callLoadFail(6000001, "");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. The SDK ad is then destroyed on a background thread and the
        // field nulled, after which notifications and show do nothing and isReadyCondition reports
        // not ready.
        super.onDestroy();
        AdLog.log("oppo interstitial bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.destroyAd();
                        mInterstitialAd = null;
                        AdLog.log("oppo interstitial bidding:onDestroy done");
                    }
                } catch (Exception ignored) {
                }

            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Show runs in the background and does nothing if the activity is null or the ad
                // is gone. The activity itself is never passed to the SDK.
                if (activity != null && mInterstitialAd != null) {
                    mInterstitialAd.showAd();
                }
            }
        });
        // The group-view report is sent immediately on the calling thread, whether or not the
        // background show actually happens. It uses the waterfall config's ads id when present and
        // the literal "mock1" otherwise.
        if (null != mAdSdkConfigModel) {
            String mValue = null != mWfAdSdkConfigModel ? mWfAdSdkConfigModel.getAds_id() : "mock1";
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mValue, mEcpm, new String[]{});
        }
    }


}
