/*
 * Loads, bids with and shows one splash ad through SplashAD for a mediation custom-network slot,
 * and reports query, fill, view, click and group-view events through AdSdkUtils. load() checks its
 * gates and the slot extras, then on the main thread builds a SplashAD with a listener and calls
 * fetchAdOnly(); the listener's onADLoaded and onNoAD end the load through callLoadSuccess or
 * callLoadFail. The fields set during load (the ad, config model, param, listener, mAid and mEcpm)
 * are shared by the callbacks, the bid notifications, showAd and isReadyCondition. Those later
 * calls act on the ad only once load has built it, and onDestroy clears it again.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.SplashBidLoader;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GdtCustomSplashLoader extends SplashBidLoader {
    /**
     * Set from the slot's extra map in load and null before then; the report calls read its
     * session, plan and ads ids.
     */
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Volatile because load writes it on the main thread while isReadyCondition, the bid
     * notifications, showAd and onDestroy read it from other threads.
     */
    private volatile SplashAD mSplashAD;
    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerSplashListener mSplashListener;

    /**
     * Text form of the bid price, written only by onADLoaded in bidding mode, so non-bidding loads
     * report a null value here.
     */
    private String mEcpm;
    /**
     * Network slot id taken from serviceConfig on the main thread, just before the SplashAD is
     * built with it.
     */
    private String mAid;

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The validity check runs on the shared pool, and this method blocks its caller until the
        // result comes back or the wait runs out.
        Callable<MediationConstant.AdIsReadyStatus> job = new Callable<MediationConstant.AdIsReadyStatus>() {

            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mSplashAD != null && mSplashAD.isValid()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        };
        Future<MediationConstant.AdIsReadyStatus> on = AdThreadUtils.threadPool.submit(job);
        try {
            // Waits at most 500 ms; a timeout, an interruption or an exception thrown by the job
            // all fall to the catch and give AD_IS_NOT_READY.
            MediationConstant.AdIsReadyStatus adIsReadyStatus = on.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }

    }

    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, final Map<String, Object> map) {
        AdLog.log("gdt splash bidding:bidLoseNotify");
        // Runs off the caller's thread; if load never built the ad or onDestroy has cleared it,
        // nothing is sent, and any exception from the SDK is dropped.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mSplashAD != null) {
                        Map<String, Object> loseMap = new HashMap<>();
                        // The winning price is cut to an int, so a winnerPrice of 12.9 is sent as
                        // 12.
                        loseMap.put("winPrice", Double.valueOf(winnerPrice).intValue());
                        loseMap.put("lossReason", loseReason);
                        loseMap.put("adnId", 2);
                        mSplashAD.sendLossNotification(loseMap);
                        AdLog.log("gdt splash bidding:sendLossNotification");
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void bidWinNotify(final double winnerPrice, final Map<String, Object> map) {
        AdLog.log("gdt splash bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mSplashAD != null) {
                        Map<String, Object> winMap = new HashMap<>();
                        // The same int cut applies, so a winnerPrice of 88.6 is sent as
                        // expectCostPrice 88.
                        winMap.put("expectCostPrice", Double.valueOf(winnerPrice).intValue());
                        mSplashAD.sendWinNotification(winMap);
                        AdLog.log("gdt splash bidding:sendWinNotification");

                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public AdSdkConfigModel getAdSdkConfigModel() {
        return mAdSdkConfigModel;
    }

    @Override
    public int getAdnLoseReason(int loseReason) {
        // Only the mediation low-price reason maps to 1; every other reason, including unknown
        // ones, becomes 10001.
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == loseReason) {
            //出价低于最高的出价
            return 1;
        }

        return 10001;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // Both gates fail fast with 4000019 before the extras are read, so no field is set on
        // these paths.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        if (TextUtils.isEmpty(AdSdkUtils.getGdtAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        // Each extra is cast to its expected type, and a missing map or a missing key leaves that
        // field null.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            mSplashListener = (MgCustomerSplashListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");

        }

        // All three values are required because the callbacks and the report calls read them
        // without further checks.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mSplashListener == null) {
            callLoadFail(7000001, "开屏广告参数错误");
            return;
        }

        // The SplashAD is built and fetched on the main thread; the catch below takes Error as
        // well as Exception, so any failure there ends as a load failure.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = serviceConfig.getADNNetworkSlotId();

                    AdLog.log("gdt splash bidding:doing");
                    // The listener is the only path by which this load completes, and the loader
                    // timeout is cut to an int for the SDK's fetch delay.
                    mSplashAD = new SplashAD(context, mAid, new SplashADListener() {

                        @Override
                        public void onADClicked() {
                            AdLog.log("gdt splash bidding:onAdClick");
                            if (mSplashListener != null) {
                                mSplashListener.onAdClick();
                            }

                            // The click report sends mEcpm, which stays null unless a bid price
                            // was recorded.
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(
                                        mAdSdkConfigModel.getSessionId(),
                                        "3",
                                        "1",
                                        "3",
                                        mAdSdkConfigModel.getPlanId(),
                                        mAid,
                                        mAdSdkConfigModel.getAds_id(),
                                        mEcpm,
                                        new String[]{lorveviaAdParam.getScene()});
                            }

                        }

                        @Override
                        public void onADDismissed() {
                            AdLog.log("gdt splash bidding:onAdClose");
                            if (mSplashListener != null) {
                                mSplashListener.onAdClose();
                            }

                        }

                        @Override
                        public void onADExposure() {
                            AdLog.log("gdt splash bidding:onAdShow");
                            if (mSplashListener != null) {
                                mSplashListener.onAdShow();
                            }

                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(
                                        mAdSdkConfigModel.getSessionId(),
                                        "3",
                                        "1",
                                        "3",
                                        mAdSdkConfigModel.getPlanId(),
                                        mAid,
                                        mAdSdkConfigModel.getAds_id(),
                                        mEcpm,
                                        new String[]{lorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onADLoaded(long expireTime) {
                            AdLog.log("gdt splash bidding:onADLoad");
                            // expireTime is compared with elapsedRealtime, and more than 1000 ms
                            // of life must remain: with expireTime 5000 and now 4500 only 500 ms
                            // remain, so the load fails with 4000011.
                            if ((expireTime - SystemClock.elapsedRealtime()) > 1000) {
                                if (isBidding()) {
                                    double price = mSplashAD.getECPM();
                                    // A negative eCPM is clamped to 0, and bidding type "3" then
                                    // replaces any value: getECPM of -1 gives 0, then 50000 under
                                    // type "3".
                                    if (price < 0) {
                                        price = 0;
                                    }
                                    if (AdUtils.isBiddingType("3")) {
                                        //不使用渠道的竞价，强制设置为50000.
                                        price = 50000;
                                    }
                                    AdLog.log("gdt splash bidding ecpm:" + price);
                                    // Stored as the Double text form, for example "50000.0", for
                                    // the later view, click and group-view reports.
                                    mEcpm = Double.toString(price);
                                    callLoadSuccess(price);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                callLoadFail(4000011, "广告加载失败");
                            }

                        }

                        @Override
                        public void onADPresent() {

                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // These defaults are used only when the SDK passes a null error.
                            int errorCode = 4000011;
                            String errorMessage = "广告加载失败";
                            if (adError != null) {
                                errorCode = adError.getErrorCode();
                                errorMessage = adError.getErrorMsg();
                            }

                            // Only this log line joins "11" to the code with concatToInt; the fill
                            // report and callLoadFail below use the raw SDK code.
                            AdLog.log("gdt splash bidding:onerror" + "-code:" + AdSdkUtils.concatToInt("11", errorCode) + "-message:" + errorMessage);
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportFill(
                                        mAdSdkConfigModel.getSessionId(),
                                        "3",
                                        "1",
                                        "3",
                                        mAdSdkConfigModel.getPlanId(),
                                        mAid,
                                        mAdSdkConfigModel.getAds_id(),
                                        "" + errorCode,
                                        errorMessage,
                                        new String[]{lorveviaAdParam.getScene()});
                            }

                            callLoadFail(errorCode, errorMessage);

                        }
                    }, Long.valueOf(getTimeOut()).intValue());

                    // The query report is sent after the ad is built and before the fetch starts,
                    // so it is sent even if the fetch later fails.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(),
                            "3",
                            "1",
                            "3",
                            mAdSdkConfigModel.getPlanId(),
                            mAid,
                            mAdSdkConfigModel.getAds_id(),
                            new String[]{lorveviaAdParam.getScene()});
                    // Only loads the ad; display waits for showAd, which checks that the ad is
                    // still valid.
                    mSplashAD.fetchAdOnly();
                } catch (Exception | Error e) {
                    // A failure while building the ad, reporting the query or fetching all end
                    // with the same 7000001 failure.
                    callLoadFail(7000001, "开屏广告参数错误");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base cleanup runs first, and the reference is cleared later on a background thread.
        super.onDestroy();
        AdLog.log("gdt splash bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSplashAD != null) {
                        // Once this is null, isReadyCondition reports not ready, showAd reports a
                        // show failure and the bid notifications send nothing.
                        mSplashAD = null;
                        AdLog.log("gdt splash bidding:onDestroy done");
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void showAd(final ViewGroup container) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null or no-longer-valid ad, or a null container, ends in onBiddingShowFail
                // with 4000012, and the ad is not shown.
                if (mSplashAD == null || !mSplashAD.isValid() || container == null) {
                    if (mSplashListener != null) {
                        mSplashListener.onBiddingShowFail(4000012, "广告展示失败");
                    }
                } else {
                    if (mSplashListener != null) {
                        // The listener hears onBiddingLoaded before the display starts, and the
                        // container is emptied so only the splash views are left in it.
                        mSplashListener.onBiddingLoaded();
                    }
                    container.removeAllViews();
                    mSplashAD.showAd(container);
                }

            }
        });

        // This report runs on the caller's thread, right away and apart from the background
        // display, so it is sent whether or not that display succeeds.
        if (mAdSdkConfigModel != null) {
            AdSdkUtils.reportGroupView(
                    mAdSdkConfigModel.getSessionId(),
                    "3",
                    "1",
                    "3",
                    mAdSdkConfigModel.getPlanId(),
                    mAid,
                    mAdSdkConfigModel.getAds_id(),
                    "mock1",
                    mEcpm,
                    new String[]{lorveviaAdParam.getScene()});
        }

    }
}
