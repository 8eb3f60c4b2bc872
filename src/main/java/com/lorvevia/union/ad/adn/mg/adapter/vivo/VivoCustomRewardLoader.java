/*
 * Wraps the vivo unified reward-video SDK as a custom reward loader for the mediation framework.
 * load reads the config models, the ad param and the reward listener from the slot's extra map,
 * then builds and loads the vivo ad on the main thread. When the ad is ready, the loader reports a
 * price to the bidding base class, or plain success when not bidding. vivo callbacks pass show,
 * click, close, reward and video events to the MgCustomerRewardListener and send view, click and
 * fill reports. mRewardVideoAD is shared state: readiness, bid notifications and showAd act on it
 * only when it is non-null, and onDestroy clears it.
 */
package com.lorvevia.union.ad.adn.mg.adapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.RewardVideoBidLoader;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VivoCustomRewardLoader extends RewardVideoBidLoader {

    /**
     * Null until the main-thread runnable in load creates it, and null again after onDestroy;
     * every method here checks it before use.
     */
    private UnifiedVivoRewardVideoAd mRewardVideoAD;

    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerRewardListener rewardListener;

    /**
     * mAdSdkConfigModel is required by load, which fails with 5000001 without it;
     * mWfAdSdkConfigModel is optional and only read in showAd, with "mock1" used when it is
     * absent.
     */
    private AdSdkConfigModel mAdSdkConfigModel, mWfAdSdkConfigModel;


    /**
     * mAid is set inside load's main-thread runnable from the service config's slot id. mEcpm is
     * set only on the bidding path of onAdReady, so on non-bidding loads the view, click and
     * group-view reports receive null.
     */
    private String mAid, mEcpm;


    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Readiness is judged only by whether the ad object exists, not by any state queried from
        // the vivo SDK.
        Callable task = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mRewardVideoAD != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        };

        // Waits at most 500 ms; a timeout, an interruption or an exception inside the task is
        // caught and answered as not ready.
        Future future = AdThreadUtils.threadPool.submit(task);
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = (MediationConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            return adIsReadyStatus == null ? MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY : adIsReadyStatus;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, Map<String, Object> extra) {
        AdLog.log("vivo reward bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        // loseReason is forwarded unchanged, and the winner price is truncated
                        // toward zero by intValue, e.g. 123.9 becomes 123. Any exception is
                        // swallowed so the notification never throws.
                        mRewardVideoAD.sendLossNotification(loseReason, Double.valueOf(winnerPrice).intValue());
                        AdLog.log("vivo reward bidding:sendLossNotification");
                    }

                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> extra) {
        AdLog.log("vivo reward bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        // Same truncation as the loss path: a winner price of 88.7 is sent as 88.
                        mRewardVideoAD.sendWinNotification(Double.valueOf(winnerPrice).intValue());
                        AdLog.log("vivo reward bidding:sendWinNotification");
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public int getAdnLoseReason(int winnerLossReason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == winnerLossReason) {
            return 1;
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == winnerLossReason) {
            return 2;
        } else if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == winnerLossReason) {
            return 3;
        } else {
            return 10001;
        }

    }


    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {

        // Fails before reading any extras when bidding type "2" is flagged or no vivo app id is
        // configured.
        if (AdUtils.isBiddingType("2") ||
                TextUtils.isEmpty(AdSdkUtils.getVivoAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        // Fields are assigned only when the extra object exists; otherwise they keep values from a
        // previous load. A missing key yields null, which the check below catches, while a value
        // of the wrong type makes the cast throw.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> map = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) map.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) map.get("extra_key_ad_lorvevia_ad_param");
            rewardListener = (MgCustomerRewardListener) map.get("extra_key_ad_lorvevia_ad_listneer");
        }

        // The waterfall config model is deliberately not required here.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || rewardListener == null) {
            callLoadFail(5000001, "");
            return;
        }

        // Construction, listener setup, the query report and loadAd all run on the main thread;
        // any Exception or Error among them becomes callLoadFail with 5000001.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();

                    AdLog.log("vivo reward bidding:doing");

                    AdParams.Builder builder = new AdParams.Builder(mAid);
                    String pkName = AdSdkUtils.getAppName();
                    // The back-url info takes an empty first argument and the value returned by
                    // AdSdkUtils.getAppName.
                    BackUrlInfo info = new BackUrlInfo("", pkName);
                    builder.setBackUrlInfo(info);
                    AdParams adParams = builder.build();


                    mRewardVideoAD = new

                            UnifiedVivoRewardVideoAd(context, adParams, new UnifiedVivoRewardVideoAdListener() {
                                @Override
                                public void onAdReady() {
                                    AdLog.log("vivo reward bidding:onADLoad");
                                    // The field is rechecked because onDestroy may have cleared it
                                    // before the SDK reported ready.
                                    if (mRewardVideoAD != null) {
                                        // A negative price is clamped to 0, and bidding type "6"
                                        // overrides any price with 50000. For example, getPrice of
                                        // -5 becomes 0, then 50000 under type "6", and mEcpm is
                                        // stored as "50000.0".
                                        if (isBidding()) {
                                            double ecpm = mRewardVideoAD.getPrice();
                                            if (ecpm < 0) ecpm = 0;
                                            if (AdUtils.isBiddingType("6")) {
                                                ecpm = 50000d;
                                            }
                                            AdLog.log("vivo reward bidding ecpm:" + ecpm);
                                            mEcpm = Double.toString(ecpm);
                                            callLoadSuccess(ecpm);
                                        } else {
                                            callLoadSuccess();
                                        }
                                    } else {
                                        callLoadFail(4000017, "广告物料为空");
                                    }


                                }

                                @Override
                                public void onAdClose() {
                                    AdLog.log("vivo reward bidding:onADClose");
                                    if (rewardListener != null) {
                                        rewardListener.onAdClose();
                                    }
                                }

                                @Override
                                public void onAdFailed(VivoAdError vivoAdError) {
                                    // A null error becomes code -1 with an empty message. The log
                                    // shows the code joined to "14" through concatToInt, while
                                    // reportFill and callLoadFail receive the raw code.
                                    int code = vivoAdError != null ? vivoAdError.getCode() : -1;
                                    String errorMessage = vivoAdError != null ? vivoAdError.getMsg() : "";
                                    AdLog.log("vivo reward bidding:onerror-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + errorMessage);
                                    // mAdSdkConfigModel and lorveviaAdParam are used without null
                                    // checks; this relies on load having passed its null check
                                    // before creating the ad.
                                    AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "1", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", errorMessage, lorveviaAdParam.getScene());
                                    callLoadFail(code, errorMessage);
                                }

                                @Override
                                public void onAdShow() {
                                    AdLog.log("vivo reward bidding:onAdShow");
                                    if (rewardListener != null) {
                                        rewardListener.onAdShow();
                                    }
                                    // The view report carries mEcpm, which is null unless
                                    // onAdReady took the bidding path.
                                    if (mAdSdkConfigModel != null) {
                                        AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm);
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    AdLog.log("vivo reward bidding:onAdClick");
                                    if (rewardListener != null) {
                                        rewardListener.onAdClick();
                                    }
                                    if (mAdSdkConfigModel != null) {
                                        // Only the config model is null-checked here;
                                        // lorveviaAdParam.getScene depends on load's earlier
                                        // check.
                                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "1", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, lorveviaAdParam.getScene());
                                    }
                                }

                                @Override
                                public void onRewardVerify() {
                                    AdLog.log("vivo reward bidding:onReward");
                                    if (rewardListener != null) {
                                        // The reward is always reported as verified, with no
                                        // amount or name from the SDK.
                                        rewardListener.onReward(true);
                                    }
                                }
                            });

                    // Only video errors and completion reach the reward listener; start, play,
                    // pause and cached events are ignored.
                    mRewardVideoAD.setMediaListener(new MediaListener() {
                        @Override
                        public void onVideoStart() {

                        }

                        @Override
                        public void onVideoPlay() {
                            //广告开始播放

                        }

                        @Override
                        public void onVideoPause() {

                        }

                        @Override
                        public void onVideoError(VivoAdError vivoAdError) {
                            AdLog.log("vivo reward bidding:onVideoError");
                            if (rewardListener != null) {
                                rewardListener.onVideoError();
                            }
                        }

                        @Override
                        public void onVideoCompletion() {
                            AdLog.log("vivo reward bidding:onVideoComplete");
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoCached() {

                        }
                    });

                    // The query report is sent before loadAd, so it comes before any fill report
                    // from onAdFailed.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "1", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());

                    // Results arrive through the listener callbacks set above, not through a
                    // return value.
                    mRewardVideoAD.loadAd();

                } catch (Exception | Error e) {
                    callLoadFail(5000001, "");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Clearing the reference on a background thread makes later readiness checks report not
        // ready, and later bid notifications and showAd skip the ad.
        super.onDestroy();
        AdLog.log("vivo reward bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAD != null) {
                        mRewardVideoAD = null;
                        AdLog.log("vivo reward bidding:onDestroy done");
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
                // Both values are checked inside the background task; when either is null, nothing
                // is shown.
                if (activity != null && mRewardVideoAD != null) {
                    mRewardVideoAD.showAd(activity);
                }
            }
        });
        // The group-view report is sent right away on the calling thread, whether or not the
        // background show call finds an ad.
        if (mAdSdkConfigModel != null) {
            // The waterfall model's ads id is reported when present, otherwise the literal
            // "mock1".
            String ids = mWfAdSdkConfigModel != null ? mWfAdSdkConfigModel.getAds_id() : "mock1";
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), ids, mEcpm);
        }
    }


}
