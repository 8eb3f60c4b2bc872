/*
 * Wraps a Baidu reward video ad as a custom mediation loader. load rejects unsupported channels,
 * reads config, param and listener objects from the slot's extra map, then builds and loads the
 * RewardVideoAd on the main thread. The SDK listener reports load results through callLoadSuccess
 * or callLoadFail, and passes playback, click and reward events to the stored listener while
 * sending query, fill, click and view reports. isReadyCondition, showAd, the bid notifications and
 * onDestroy all act on the shared mRewardVideoAD field, so they have no effect on the ad until
 * load has created it. The ecpm captured in onAdLoaded while bidding is reused by the click, view
 * and group-view reports.
 */
package com.lorvevia.union.ad.adn.mg.adapter.bd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.RewardVideoAd;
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

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BdCustomRewardLoader extends RewardVideoBidLoader {


    /**
     * Created on the main thread inside load and set to null by onDestroy on a background thread;
     * every other method that reads it checks it for null first.
     */
    private RewardVideoAd mRewardVideoAD;
    private AdSdkConfigModel mAdSdkConfigModel;
    private String mAid;
    /**
     * Taken from the slot's extra map; load fails with 5000001 when it is missing.
     */
    private MgCustomerRewardListener rewardListener;
    /**
     * Optional, unlike the main config; showAd uses a default ads id when it is absent.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    /**
     * Assigned only in the bidding branch of onAdLoaded, so click, view and group-view reports
     * carry null when the ad was loaded without bidding.
     */
    private String mEcpm;
    private LorveviaAdParam lorveviaAdParam;


    /**
     * 在线程池中检测激励视频广告是否已就绪，最多等待 500 毫秒，超时或异常时视为未就绪。
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        //返回自定义广告是否准备好的判断条件
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {

            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mRewardVideoAD != null && mRewardVideoAD.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;

            }

        };
        // Runs the check on the shared pool so the caller waits at most 500 ms; a timeout throws,
        // is caught below and counts as not ready.
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        try {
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

    /**
     * MG服务器bidding，百度回调输了；
     */
    @Override
    public void bidLoseNotify(double winnerPrice, int loseReason, Map<String, Object> map) {
        AdLog.log("bd reward bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        // Negative winner prices are clamped to 0 before truncation to int, so
                        // -5.0 is reported as 0 and 12.9 as 12.
                        double price = winnerPrice < 0D ? 0D : winnerPrice;
                        final LinkedHashMap<String, Object> auctionInfo = new LinkedHashMap<>();
                        auctionInfo.put("", (int) price);
                        auctionInfo.put("", 10);
                        auctionInfo.put("", 7);
                        auctionInfo.put("ad_time", System.currentTimeMillis() / 1000L);//出价时间，单位秒
                        auctionInfo.put("", 3);
                        auctionInfo.put("reason", loseReason);//此处传算价时丢弃原因
                        // The loss reason is sent both as the string argument and under the reason
                        // key of the map.
                        mRewardVideoAD.biddingFail(loseReason + "", auctionInfo);
                        AdLog.log("bd reward bidding:sendLossNotification--" + AdSdkUtils.toJsonIfDebug(auctionInfo));

                    }
                } catch (Exception e) {
                    // 忽略
                }
            }
        });
    }

    /**
     * MG服务器bidding，百度回调赢了；
     */
    @Override
    public void bidWinNotify(double winnerPrice, Map<String, Object> map) {
        AdLog.log("bd reward bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        LinkedHashMap<String, Object> auctionInfo = new LinkedHashMap<>();
                        // If the adjusted price comes back zero or negative, the raw winner price
                        // is used instead; either value is truncated to int, so 35.8 becomes 35.
                        double v = AdSdkUtils.randomlyReduce(winnerPrice, 10d);
                        int price = (int) (v <= 0 ? winnerPrice : v);
                        auctionInfo.put("", price);
                        auctionInfo.put("", 10);
                        auctionInfo.put("", 7);
                        auctionInfo.put("ad_time", System.currentTimeMillis() / 1000L);//出价时间，单位秒
                        auctionInfo.put("", 3);
                        // The same truncated price goes out both as the string argument and in the
                        // map, so the two always match.
                        mRewardVideoAD.biddingSuccess(price + "", auctionInfo);
                        AdLog.log("bd reward bidding:sendWinNotification--" + AdSdkUtils.toJsonIfDebug(auctionInfo));
                    }
                } catch (
                        Exception e) {
                    // 忽略
                }
            }
        });
    }

    /**
     * Maps mediation loss reasons to Baidu codes: low price gives 203, timeout gives 100, and any
     * other value, unknown ones included, gives 900.
     */
    @Override
    public int getAdnLoseReason(int reason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == reason) {
            return 203;//比价没有竞争力
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == reason) {
            return 100;//超时
        }
        return 900;//其他失败情况
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Bidding type 2 and a missing Baidu app id both reject the load before any SDK object is
        // created or any report is sent.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getBaiduAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        // The four objects are read only when the slot carries an extra map; a key absent from the
        // map leaves its field null, and the check below then fails the load.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> map = adSlot.getMediationAdSlot().getExtraObject();

            mAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) map.get("extra_key_ad_lorvevia_ad_param");
            rewardListener = (MgCustomerRewardListener) map.get("extra_key_ad_lorvevia_ad_listneer");

        }
        // The waterfall config is not required here; only the main config, the ad param and the
        // listener are.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || rewardListener == null) {
            callLoadFail(5000001, "");
            return;
        }
        // The SDK object is built and loaded on the main thread; any exception or error thrown
        // while doing so is caught and becomes a 5000001 load failure.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("bd reward bidding" + ":doing");
                    mRewardVideoAD = new RewardVideoAd(context, mAid, new RewardVideoAd.RewardVideoAdListener() {

                        /**
                         * ad与服务器交互失败的回调，包括请求广告失败和缓存错误等。
                         */
                        @Override
                        public void onAdFailed(String message) {
                            // The computed code is only logged; the failure is reported with -1 to
                            // both reportFill and callLoadFail.
                            final int code = AdSdkUtils.concatToInt("13", -1);

                            AdLog.log("bd reward bidding:onerror-code:" + code + "-message:" + message);
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "1", "1", "5",
                                    mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), -1 + "", message,
                                    lorveviaAdParam.getScene());
                            callLoadFail(-1, message);
                        }

                        /**
                         * 视频素材缓存失败的回调。
                         */
                        @Override
                        public void onVideoDownloadFailed() {
                            // A video download failure is only forwarded to the listener; it does
                            // not fail the load.
                            AdLog.log("bd reward bidding" + ":onVideoError");
                            if (rewardListener != null) {
                                rewardListener.onVideoError();
                            }
                        }

                        /**
                         * 视频缓存成功的回调，此处不处理。
                         */
                        @Override
                        public void onVideoDownloadSuccess() {
                        }

                        /**
                         * 激励视频广告页面加载完毕的回调。
                         * 可以在该回调里展示广告。
                         */
                        @Override
                        public void onAdLoaded() {
                            AdLog.log("bd reward bidding" + ":onADLoad");
                            if (mRewardVideoAD != null) {
                                // In bidding mode the ecpm level string is parsed, negatives are
                                // clamped to 0, and bidding type 5 replaces the value with 50000;
                                // a level of -3 thus becomes 0 unless type 5 is active.
                                if (isBidding()) {
                                    double ecpmDouble = AdSdkUtils.parseDoubleSafe(mRewardVideoAD.getECPMLevel());
                                    ecpmDouble = ecpmDouble < 0 ? 0 : ecpmDouble;
                                    if (AdUtils.isBiddingType("5")) {
                                        ecpmDouble = 50000d;
                                    }
                                    AdLog.log("bd reward bidding ecpm:" + ecpmDouble);
                                    mEcpm = Double.toString(ecpmDouble);
                                    callLoadSuccess(ecpmDouble);
                                } else {
                                    // Outside bidding, success is reported without a price, and
                                    // mEcpm stays unset.
                                    callLoadSuccess();
                                }
                            } else {
                                // Reached only if the field was cleared, for example by onDestroy,
                                // before the load callback arrived.
                                callLoadFail(4000017, "广告物料为空");
                            }
                        }

                        /**
                         * 激励视频广告播放完成的回调。
                         */
                        @Override
                        public void playCompletion() {
                            AdLog.log("bd reward bidding" + ":onVideoComplete");
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete();
                            }
                        }

                        /**
                         * 激励视频广告被关闭的回调，包含了当前视频播放时长的参数。
                         */
                        @Override
                        public void onAdClose(float playProgress) {
                            AdLog.log("bd reward bidding" + ":onADClose");
                            // The play progress is not forwarded; the listener only learns that
                            // the ad closed.
                            if (rewardListener != null) {
                                rewardListener.onAdClose();
                            }
                        }

                        /**
                         * 激励视频广告被点击的回调。
                         */
                        @Override
                        public void onAdClick() {
                            AdLog.log("bd reward bidding" + ":onAdClick");
                            if (rewardListener != null) {
                                rewardListener.onAdClick();
                            }
                            // The click report carries the ecpm captured at load time and the
                            // scene from the ad param.
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "1", "1", "5",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm,
                                        lorveviaAdParam.getScene());
                            }
                        }

                        /**
                         * 激励视频广告页面展示的回调。
                         */
                        @Override
                        public void onAdShow() {
                            AdLog.log("bd reward bidding" + ":onAdShow");
                            if (rewardListener != null) {
                                rewardListener.onAdShow();
                            }
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm);
                            }
                        }

                        /**
                         * 激励视频广告跳过回调
                         */
                        @Override
                        public void onAdSkip(float playProgress) {
                            AdLog.log("bd reward bidding" + ":onSkippedVideo");
                            if (rewardListener != null) {
                                // As with close, the skip progress is dropped and only the skip
                                // event is forwarded.
                                rewardListener.onSkippedVideo();
                            }
                        }

                        /**
                         * 奖励校验的回调，按校验结果通知是否获得奖励。
                         */
                        @Override
                        public void onRewardVerify(boolean rewardVerify) {
                            AdLog.log("bd reward bidding:onReward");
                            if (rewardListener != null) {
                                // The verification result is passed through unchanged, so the
                                // listener sees both granted and refused rewards.
                                rewardListener.onReward(rewardVerify);
                            }
                        }
                    });
                    mRewardVideoAD.setDownloadAppConfirmPolicy(1);
                    // The query is reported before load is called, so it precedes any fill report
                    // from onAdFailed.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "1", "1", "5",
                            mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
                    // Loading is asynchronous; the outcome arrives later through onAdLoaded or
                    // onAdFailed.
                    mRewardVideoAD.load();
                } catch (Exception | Error err) {
                    callLoadFail(5000001, "");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped, asynchronously on a background thread; afterwards ready
        // checks return not ready and the bid notifications and showAd do nothing.
        super.onDestroy();
        AdLog.log("bd reward bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        mRewardVideoAD = null;
                        AdLog.log("bd reward bidding:" + "onDestroy done");
                    }
                } catch (Exception e) {
                    // 忽略
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Showing is posted to a background thread and happens only when an activity was given and
        // the ad reports ready; the activity is only null-checked, not passed to show.
        AdThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (activity != null && mRewardVideoAD != null && mRewardVideoAD.isReady()) {
                    // Turns off the dialog on skip before the ad is shown.
                    mRewardVideoAD.setShowDialogOnSkip(false);
                    mRewardVideoAD.show();
                }
            }
        });
        // The group view report is sent right away, whether or not the posted show actually runs.
        if (mAdSdkConfigModel != null) {
            // Defaults to mock1 when there is no waterfall config, so the report is sent in both
            // cases.
            String wfAdsId = "mock1";
            //有无副广告都要上报
            if (mWfAdSdkConfigModel != null) {
                wfAdsId = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "",
                    mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), wfAdsId, mEcpm);
        }
    }
}
