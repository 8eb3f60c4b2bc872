/*
 * Loads, reports and shows a Baidu express interstitial as a custom mediation source that can take
 * part in bidding. load takes the config model, ad param and app listener from the ad slot extras,
 * then builds and loads the ad on the main thread. The SDK listener passes load results to the
 * mediation layer, passes show, click, close and video events to the app listener, and sends
 * tracking reports. The interstitialAd field is shared by main-thread loading, pool-based
 * readiness checks and background show, destroy and bid notifications, and each of these checks it
 * for null first.
 */
package com.lorvevia.union.ad.adn.mg.adapter.bd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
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

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BdCustomInterstitialLoader extends BiddingInterstitialLoader {

    /**
     * Created in load on the main thread and set to null by onDestroy on a background thread, so
     * every later use guards against null.
     */
    private ExpressInterstitialAd interstitialAd;
    private LorveviaAdParam lorveviaAdParam;
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Optional waterfall config; unlike the other extras, load does not require it, and showAd
     * falls back to a literal id when it is absent.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private String mAid;
    /**
     * Set only on the bidding path of onADLoaded, so view reports and group-view reports carry
     * null for non-bidding loads.
     */
    private String mEcpm;
    private MgCustomerInterstitialListener interstitialListener;

    /**
     * The readiness check runs on the shared thread pool, and the calling thread blocks for at
     * most 500 ms waiting for it; a timeout, an exception or a null result all give
     * AD_IS_NOT_READY.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        };
        Future<MediationConstant.AdIsReadyStatus> submit = AdThreadUtils.threadPool.submit(callable);
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = submit.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, Map<String, Object> extra) {
        AdLog.log("bd interstitial bidding:bidLoseNotify");
        // The loss report runs off the calling thread, and any exception is swallowed, so a
        // failure never reaches the mediation layer.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd != null) {
                        double price = winnerPrice;
                        // A negative winning price is clamped to 0, then truncated to an int; for
                        // example, -5.0 becomes 0 and 123.9 becomes 123.
                        if (price < 0) {
                            price = 0;
                        }
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("", Double.valueOf(price).intValue());
                        map.put("", 10);
                        map.put("", 7);
                        //广告时间（秒级时间戳）
                        map.put("ad_time", System.currentTimeMillis() / 1000);
                        map.put("", 3);
                        map.put("reason", loseReason);
                        // The loss reason is sent both as the string argument and under the
                        // "reason" key of the map.
                        interstitialAd.biddingFail("" + loseReason, map);
                        AdLog.log("bd interstitial bidding:sendLossNotification--" + AdSdkUtils.toJsonIfDebug(map));
                    }
                } catch (Exception e) {
                    //Do nothing
                }
            }
        });

    }

    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> extra) {
        AdLog.log("bd interstitial bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd != null) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        // The reported win price is derived from winnerPrice by randomlyReduce; if
                        // that yields zero or less, the original winnerPrice is used instead.
                        double price = AdSdkUtils.randomlyReduce(winnerPrice, 10);
                        if (price <= 0) {
                            price = winnerPrice;
                        }
                        // The price is truncated before use; for example, 88.7 becomes 88, which
                        // is sent both in the map and as the string argument to biddingSuccess.
                        int priceInt = Double.valueOf(price).intValue();
                        map.put("", priceInt);
                        map.put("", 10);
                        map.put("", 7);
                        //广告时间（秒级时间戳）
                        map.put("ad_time", System.currentTimeMillis() / 1000);
                        map.put("", 3);

                        interstitialAd.biddingSuccess("" + priceInt, map);
                        AdLog.log("bd interstitial bidding:sendWinNotification--" + AdSdkUtils.toJsonIfDebug(map));
                    }
                } catch (Exception e) {
                    //Do Nothing
                }
            }
        });
    }

    /**
     * Maps mediation loss reasons to the numbers this network expects: LOW_PRICE gives 203,
     * TIME_OUT gives 100, and any other reason gives 900.
     */
    @Override
    public int getAdnLoseReason(int lossReason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == lossReason) {
            return 203;
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == lossReason) {
            return 100;
        } else {
            return 900;
        }
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // Two early guards fail the load with the same code: bidding type "2", and an empty Baidu
        // app id.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getBaiduAppId())) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        // The fields are overwritten only when the slot carries extras, so without extras the null
        // check below sees whatever an earlier load on this instance left.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> map = adSlot.getMediationAdSlot().getExtraObject();

            mAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) map.get("extra_key_ad_lorvevia_ad_param");
            interstitialListener = (MgCustomerInterstitialListener) map.get("extra_key_ad_lorvevia_ad_listneer");
        }

        // The config model, the ad param and the listener are required because the callbacks and
        // reports below dereference them; a missing one fails the load before any ad is created.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || interstitialListener == null) {
            callLoadFail(6000001, "");
            return;
        }
        // Ad creation, listener setup, the query report and load all run on the main thread; any
        // Exception or Error there becomes callLoadFail(6000001).
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = serviceConfig.getADNNetworkSlotId();
                    AdLog.log("bd interstitial bidding:doing");
                    interstitialAd = new ExpressInterstitialAd(context, mAid);
                    interstitialAd.setLoadListener(new ExpressInterstitialListener() {

                        @Override
                        public void onADLoaded() {
                            AdLog.log("bd interstitial bidding:onADLoad");
                            // interstitialAd may already be null here if onDestroy ran before the
                            // SDK called back, and that case is reported as a load failure.
                            if (interstitialAd != null) {
                                if (isBidding()) {
                                    // In bidding mode the network's eCPM string is parsed,
                                    // negatives are clamped to 0, and bidding type "5" overrides
                                    // it with 50000; the result is kept in mEcpm for later
                                    // reports.
                                    double ecpmLevel = AdSdkUtils.parseDoubleSafe(interstitialAd.getECPMLevel());
                                    if (ecpmLevel < 0) {
                                        ecpmLevel = 0;
                                    }
                                    if (AdUtils.isBiddingType("5")) {
                                        ecpmLevel = 50000;
                                    }
                                    AdLog.log("bd interstitial bidding ecpm:" + ecpmLevel);
                                    mEcpm = Double.toString(ecpmLevel);
                                    callLoadSuccess(ecpmLevel);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                            }
                        }

                        @Override
                        public void onAdFailed(int errorCode, String errDesc) {
                            // onAdFailed and onNoAd are handled the same way: log, send a fill
                            // report with the error code and description, then fail the load with
                            // the network's own code.
                            AdLog.log("bd interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("13", errorCode) + "-message:" + errDesc);
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1", "5", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                    "" + errorCode, errDesc, lorveviaAdParam.getScene());
                            callLoadFail(errorCode, errDesc);
                        }

                        @Override
                        public void onNoAd(int errorCode, String errDesc) {
                            AdLog.log("bd interstitial bidding:onerror-code:" + AdSdkUtils.concatToInt("13", errorCode) + "-message:" + errDesc);
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "2", "1", "5", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                                    "" + errorCode, errDesc, lorveviaAdParam.getScene());
                            callLoadFail(errorCode, errDesc);

                        }

                        @Override
                        public void onADExposureFailed() {

                        }

                        @Override
                        public void onADExposed() {
                            AdLog.log("bd interstitial bidding:onAdShow");
                            if (interstitialListener != null) {
                                interstitialListener.onAdShow();
                            }
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(),
                                        mAid, mAdSdkConfigModel.getAds_id(), mEcpm);
                            }
                        }

                        @Override
                        public void onAdClick() {
                            AdLog.log("bd interstitial bidding:onAdClick");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClick();
                            }
                            if (mAdSdkConfigModel != null) {
                                // The click report reads lorveviaAdParam without a null check;
                                // load guarantees it was non-null when the ad was created.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "2", "1", "5",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, lorveviaAdParam.getScene());
                            }
                        }

                        @Override
                        public void onAdClose() {
                            AdLog.log("bd interstitial bidding:onADClose");
                            if (interstitialListener != null) {
                                interstitialListener.onAdClose();
                            }
                        }

                        @Override
                        public void onAdCacheFailed() {

                        }

                        @Override
                        public void onAdCacheSuccess() {

                        }

                        @Override
                        public void onVideoDownloadSuccess() {

                        }

                        @Override
                        public void onVideoDownloadFailed() {
                            // A failed video download is relayed to the app listener as a video
                            // error; the other cache, download and landing-page callbacks do
                            // nothing.
                            AdLog.log("bd interstitial bidding:onVideoError");
                            if (interstitialListener != null) {
                                interstitialListener.onVideoError();
                            }
                        }

                        @Override
                        public void onLpClosed() {

                        }
                    });
                    interstitialAd.setDialogFrame(false);
                    // The query report is sent just before load, so it always precedes any fill,
                    // view or click report for this ad.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "2", "1", "5",
                            mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
                    interstitialAd.load();
                } catch (Exception | Error e) {
                    callLoadFail(6000001, "");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The super call runs at once, while the SDK destroy runs later on a background thread;
        // nulling the field then makes later readiness checks, shows and bid notifications do
        // nothing.
        super.onDestroy();
        AdLog.log("bd interstitial bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                        AdLog.log("bd interstitial bidding:onDestroy done");
                    }
                } catch (Exception exception) {
                    //Do nothing
                }
            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        // The show runs on a background thread and happens only if an activity is given and the ad
        // reports ready, so a call made too early shows nothing.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity != null && interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.show(activity);
                }
            }
        });
        // The group-view report is sent on the calling thread right away, whether or not the
        // background show takes place.
        if (null != mAdSdkConfigModel) {
            String wf_ads_id = "mock1";
            if (null != mWfAdSdkConfigModel) {
                wf_ads_id = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(),
                    mAid, mAdSdkConfigModel.getAds_id(), wf_ads_id, mEcpm);
        }
    }
}
