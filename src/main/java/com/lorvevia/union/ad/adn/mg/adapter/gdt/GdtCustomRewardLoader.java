/*
 * Adapts the qq.e rewarded-video SDK into the mediation loader's custom-ADN contract. load
 * validates its inputs and builds a RewardVideoAD on the main thread, and the SDK listener then
 * reports success (with eCPM in bidding mode), failures and playback events back through the base
 * loader and the injected MgCustomerRewardListener. Later calls (isReadyCondition,
 * bidWinNotify/bidLoseNotify, showAd, onDestroy) all work on the shared mRewardVideoAD field from
 * different threads, so each one null-checks it first. Exposure, click, fill-error, query and
 * group-view events are reported through AdSdkUtils using the config model taken from the slot
 * extras.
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
import com.lorvevia.union.ad.RewardVideoBidLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GdtCustomRewardLoader extends RewardVideoBidLoader {
    /**
     * Set on the main thread in load, read on the thread pool and background threads, and cleared
     * to null in onDestroy; every user checks it for null first.
     */
    private RewardVideoAD mRewardVideoAD;
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Optional waterfall config; only showAd reads it, to pick the group id, and load does not
     * require it.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    private String mAid;
    private MgCustomerRewardListener rewardListener;
    /**
     * Bid price as text, e.g. 12.5 becomes "12.5"; it is set only on a bidding load, so in
     * non-bidding mode the reports receive whatever it already holds.
     */
    private String mEcpm;

    /**
     * Runs the readiness check on AdThreadUtils.threadPool and waits at most 500 ms for it; a
     * timeout, an interruption or any exception from the check is turned into AD_IS_NOT_READY
     * rather than thrown.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        //线程超时时间500ms
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                // An ad that was never loaded, was destroyed, or that the SDK reports as no longer
                // valid counts as not ready.
                if (mRewardVideoAD == null || !mRewardVideoAD.isValid()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }
        };
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        MediationConstant.AdIsReadyStatus adIsReadyStatus;
        try {
            if ((adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS)) != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    /**
     * Forwards a bidding loss to the SDK on a background thread; any failure there is swallowed,
     * and nothing is sent if the ad was never created or was already destroyed.
     */
    @Override
    public void bidLoseNotify(double winnerPrice, int loseReason, Map<String, Object> map) {
        AdLog.log("gdt reward bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        Map<String, Object> lossParams = new HashMap<>();
                        //竞败,则设置 winPrice = 竞胜报价
                        lossParams.put("winPrice", new Double(winnerPrice).intValue());
                        //竞败原因
                        lossParams.put("lossReason", loseReason);
                        lossParams.put("", 2);
                        // The winner price is truncated, not rounded, to an int, e.g. 123.9 is
                        // sent as 123.
                        mRewardVideoAD.sendLossNotification(lossParams);
                        AdLog.log("gdt reward bidding:sendLossNotification");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same pattern as bidLoseNotify: it runs in the background, does nothing without an ad
     * instance, ignores errors, and truncates the price, so 88.7 is sent as 88.
     */
    @Override
    public void bidWinNotify(double winnerPrice, Map<String, Object> map) {
        AdLog.log("gdt reward bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        Map<String, Object> winParams = new HashMap<>();
                        //竞胜,则设置 expectCostPrice = 胜出报价
                        winParams.put("expectCostPrice", new Double(winnerPrice).intValue());
                        mRewardVideoAD.sendWinNotification(winParams);
                        AdLog.log("gdt reward bidding:sendWinNotification");
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Maps the mediation loss reason to the code this adapter sends: LOW_PRICE becomes 1, and
     * every other reason, including unknown ones, becomes 10001.
     */
    @Override
    public int getAdnLoseReason(int lossReason) {
        int code = 10001;
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == lossReason) {
            code = 1;
        }
        return code;
    }

    /**
     * Fails fast through callLoadFail before any SDK object is created, then builds and loads the
     * ad on the main thread; the outcome arrives later through the listener callbacks rather than
     * as a return value.
     */
    @Override
    public void load(final Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Both early exits use the same error code and message: one when the bidding type check
        // for "2" passes, the other when no app id is configured.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getGdtAppId())) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        // The config models, ad param and listener come only from the slot's extra object; a
        // missing mediation slot or extra map leaves them null, and the next check then fails the
        // load.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraInfo = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraInfo.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraInfo.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraInfo.get("extra_key_ad_lorvevia_ad_param");
            rewardListener = (MgCustomerRewardListener) extraInfo.get("extra_key_ad_lorvevia_ad_listneer");
        }
        // Only these three are required; the listener callbacks and the query report below
        // dereference them, and the waterfall config may stay null.
        if (null == mAdSdkConfigModel || null == lorveviaAdParam || null == rewardListener) {
            callLoadFail(5000001, "");
            return;
        }

        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The slot id is read inside the main-thread task, so mAid is null until that
                    // task runs; the view and click reports depend on it being set by then.
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("gdt reward bidding:doing");
                    mRewardVideoAD = new RewardVideoAD(context, mAid, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            AdLog.log("gdt reward bidding:onADLoad");
                            if (mRewardVideoAD != null) {
                                // In bidding mode the ad's eCPM is passed to callLoadSuccess as
                                // the bid; otherwise the plain success callback is used and mEcpm
                                // is left as it was.
                                if (isBidding()) {
                                    double ecPM = mRewardVideoAD.getECPM();
                                    // Negative prices are clamped to zero, and bidding type "3"
                                    // then replaces the value with a fixed 50000; for example -3
                                    // becomes 0, but under type "3" any value becomes 50000.
                                    ecPM = ecPM < 0 ? 0 : ecPM;
                                    ecPM = AdUtils.isBiddingType("3") ? 50000 : ecPM;
                                    AdLog.log("gdt reward bidding ecpm:" + ecPM);
                                    mEcpm = Double.toString(ecPM);
                                    callLoadSuccess(ecPM);
                                } else {
                                    callLoadSuccess();
                                }
                            } else {
                                // Reached if onADLoad fires after onDestroy has already cleared
                                // the field.
                                callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                            }
                        }

                        @Override
                        public void onVideoCached() {

                        }

                        @Override
                        public void onADShow() {

                        }

                        // Exposure rather than onADShow is what the listener and the view report
                        // are tied to; onADShow and onVideoCached deliberately do nothing.
                        @Override
                        public void onADExpose() {
                            AdLog.log("gdt reward bidding:onAdShow");
                            if (rewardListener != null) {
                                rewardListener.onAdShow();
                            }
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{});
                            }
                        }

                        @Override
                        public void onReward(Map<String, Object> map) {
                            AdLog.log("gdt reward bidding:onReward");
                            if (rewardListener != null) {
                                rewardListener.onReward(true);
                            }
                        }

                        @Override
                        public void onADClick() {
                            AdLog.log("gdt reward bidding:onADClick");
                            if (rewardListener != null) {
                                rewardListener.onAdClick();
                            }
                            if (mAdSdkConfigModel != null) {
                                // The click report reads lorveviaAdParam without a null check,
                                // which is covered by the load-time check that made it non-null.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "1", "1", "3", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{ lorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            AdLog.log("gdt reward bidding:onVideoComplete");
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onADClose() {
                            AdLog.log("gdt reward bidding:onADClose");
                            if (rewardListener != null) {
                                rewardListener.onAdClose();
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            // Fallback code and empty message used when the SDK passes a null
                            // error; otherwise the SDK's own code and message are reported and
                            // forwarded.
                            int errorCode = 4000011;
                            String message = "";
                            if (adError != null) {
                                errorCode = adError.getErrorCode();
                                message = adError.getErrorMsg();
                            }
                            AdLog.log("gdt reward bidding:onerror-code:" + AdSdkUtils.concatToInt("11", errorCode) + "-message:" + message);
                            if (mAdSdkConfigModel != null) {
                                // The fill report carries the raw SDK error code as a string,
                                // while the log line above combines it with "11" through
                                // concatToInt.
                                AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "1", "1", "3", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), errorCode + "", message, new String[]{lorveviaAdParam.getScene()});
                            }
                            callLoadFail(errorCode, message);

                        }
                    }, lorveviaAdParam.getVolumeOn());
                    // The query is reported after the ad object is constructed and before loadAD
                    // is requested, so it precedes any success or error callback.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "1", "1", "3", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});
                    mRewardVideoAD.loadAD();
                } catch (Exception | Error e) {
                    callLoadFail(5000001, "");
                }
            }
        });
    }

    /**
     * The base cleanup runs first, then the reference is dropped on a background thread; after
     * that, isReadyCondition returns not ready and showAd shows nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.log("gdt reward bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        mRewardVideoAD = null;
                        AdLog.log("gdt reward bidding:onDestroy done");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The show request is posted to a background thread and silently skipped for a null activity
     * or an invalid or destroyed ad.
     */
    @Override
    public void showAd(final Activity activity) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (mRewardVideoAD != null && mRewardVideoAD.isValid()) {
                        mRewardVideoAD.showAD(activity);
                    }
                }
            }
        });
        // The group-view report is sent on the calling thread right after the show is posted, so
        // it does not wait for, or depend on, the ad actually being shown.
        if (mAdSdkConfigModel != null) {
            // "mock1" is used only when no waterfall config came with the slot; otherwise the
            // group id is the waterfall model's ads id.
            String groupId = "mock1";
            if (mWfAdSdkConfigModel != null) {
                groupId = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), groupId, mEcpm, new String[]{});
        }
    }
}
