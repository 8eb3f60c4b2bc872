/*
 * Wraps a heytap mobad reward video ad so the mediation SDK can load, show and bid on it through
 * the RewardVideoBidLoader contract. load checks the settings and the config objects carried in
 * the slot's extra map. On the main thread it then builds the RewardVideoAd, whose listener passes
 * each ad event to the MgCustomerRewardListener and sends query, fill, click and view reports. The
 * ad instance, slot id and ECPM string are fields shared by load, the listener, showAd, the bid
 * notifications and onDestroy, so load has to run first. Each of the other methods that touches
 * the ad checks mRewardVideoAd for null and skips the ad call before the ad is built or after
 * onDestroy clears it.
 */
package com.lorvevia.union.ad.adn.mg.adapter.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.RewardVideoBidLoader;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class OppoCustomRewardLoader extends RewardVideoBidLoader {
    /**
     * Created inside the main-thread task in load and set back to null by the background task in
     * onDestroy, so every other use guards it with a null check.
     */
    private RewardVideoAd mRewardVideoAd;
    
    /**
     * Receives the forwarded ad events; it comes from the slot's extra map, and load stops early
     * when it is missing.
     */
    private MgCustomerRewardListener rewardListener;
    private LorveviaAdParam lorveviaAdParam;
    /**
     * Supplies the session id, plan id, ads id and request timeout that every report and the fetch
     * timeout use.
     */
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Waterfall config, read only in showAd for the group-view report; it may be null because load
     * does not require it.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    
    /**
     * Network slot id from the mediation config, assigned inside the main-thread task, so it stays
     * null if load fails before that task runs.
     */
    private String mAid;
    /**
     * Set only when a bidding load succeeds; for a non-bidding load it stays null and goes
     * unchanged into the click, view and group-view reports.
     */
    private String mEcpm;
    
    @Override
    public void load(final Context context,
                     AdSlot slot,
                     final MediationCustomServiceConfig mediationCustomServiceConfig) {
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        // 检测OPPO渠道信息是否完整
        if (TextUtils.isEmpty(AdSdkUtils.getOppoAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
    
        // The four objects arrive under fixed keys in the slot's extra map; a missing key leaves
        // its field null, which the next check catches for all but the waterfall config.
        if (slot.getMediationAdSlot() != null && slot.getMediationAdSlot().getExtraObject() != null) {
            Map<String,Object> objMap = slot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) objMap.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) objMap.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) objMap.get("extra_key_ad_lorvevia_ad_param");
            rewardListener = (MgCustomerRewardListener) objMap.get("extra_key_ad_lorvevia_ad_listneer");
        }
        
        // The config, the ad param and the listener are later dereferenced without checks in the
        // report calls, so a missing one fails the load here with code 5000001.
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || rewardListener == null) {
            callLoadFail(5000001, "");
            return;
        }

        // The ad object is built and loaded on the main thread, and any Exception or Error thrown
        // while building it or starting the load becomes a load failure with code 5000001 instead
        // of escaping the task.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();

                    AdLog.log("oppo reward bidding:doing");

                    mRewardVideoAd = new RewardVideoAd(context, mAid, new IRewardVideoAdListener() {

                        @Override
                        public void onAdSuccess() {
                            AdLog.log("oppo reward bidding:onADLoad");
                            if (mRewardVideoAd != null) {
                                // In bidding mode the network's ECPM is the bid price: a negative
                                // value is clamped to 0, and bidding type "7" replaces it with
                                // 50000, so an ECPM of -1 is reported as 0, or as 50000 under that
                                // type.
                                if (isBidding()) {
                                    double ecpm = mRewardVideoAd.getECPM();
                                    if (ecpm < 0){
                                        ecpm = 0;
                                    }

                                    if (AdUtils.isBiddingType("7")) {
                                        ecpm = 50000;
                                    }

                                    AdLog.log("oppo reward bidding ecpm:" + ecpm);

                                    // Kept as a string so the later click, view and group-view
                                    // reports carry the same price that was bid, for example
                                    // "1200.0" for an ECPM of 1200.
                                    mEcpm = Double.toString(ecpm);

                                    callLoadSuccess(ecpm);

                                } else {
                                    // A non-bidding load reports success without a price, which
                                    // leaves mEcpm null.
                                    callLoadSuccess();
                                }
                            } else {
                                callLoadFail(4000017, "广告物料为空");
                            }
                        }

                        @Override
                        public void onAdFailed(String msg) {

                        }

                        // A null or empty message becomes "" before logging and reporting; the log
                        // shows the code joined with "15" through concatToInt, while the fill
                        // report and callLoadFail get the raw code.
                        @Override
                        public void onAdFailed(int code, String message) {
                            if (TextUtils.isEmpty(message)) {
                                message = "";
                            }
                            AdLog.log("oppo reward bidding:onerror-code:" + AdSdkUtils.concatToInt("15", code) + "-message:" + message);

                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "1", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", message, new String[]{lorveviaAdParam.getScene()});

                            callLoadFail(code, message);
                        }

                        @Override
                        public void onAdClick(long clickTime) {
                            AdLog.log("oppo reward bidding:onAdClick");
                            // The listener and config were checked in load, yet each event
                            // callback still tests them before use.
                            if (rewardListener != null) {
                                rewardListener.onAdClick();
                            }

                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "1", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{lorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onReward(Object... os) {
                            AdLog.log("oppo reward bidding:onReward");
                            if (rewardListener != null) {
                                rewardListener.onReward(true);
                            }
                        }

                        @Override
                        public void onVideoPlayStart() {
                            AdLog.log("oppo reward bidding:onAdShow");
                            if (rewardListener != null) {
                                rewardListener.onAdShow();
                            }

                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{});
                            }
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            AdLog.log("oppo reward bidding:onVideoComplete");
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoPlayError(String msg) {
                            AdLog.log("oppo reward bidding:onVideoError");
                            if (rewardListener != null) {
                                rewardListener.onVideoError();
                            }
                        }

                        @Override
                        public void onVideoPlayClose(long time) {
                            AdLog.log("oppo reward bidding:onADClose");
                            if (rewardListener != null) {
                                rewardListener.onAdClose();
                            }
                        }

                        @Override
                        public void onLandingPageOpen() {

                        }

                        @Override
                        public void onLandingPageClose() {
                            AdLog.log("oppo reward wf:onLandingPageClose");
                        }

                    });

                    // The query report goes out after the ad object exists but before loadAd
                    // starts, so it comes before any fill report or load callback.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "1", "1", "7", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});

                    // The fetch timeout comes straight from the config's request_timeout, with no
                    // conversion applied here.
                    RewardVideoAdParams rewardVideoAdParams = new RewardVideoAdParams.Builder()
                            .setFetchTimeout(mAdSdkConfigModel.getRequest_timeout()).build();
                    mRewardVideoAd.loadAd(rewardVideoAdParams);
                } catch (Exception | Error e) {
                    callLoadFail(5000001, "");
                }
            }
        });
    }
    
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Readiness is checked on the shared thread pool and the caller waits at most 500 ms for
        // it; a timeout, interruption or thrown exception is caught and returns AD_IS_NOT_READY,
        // and so does a null result.
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
    
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mRewardVideoAd == null || !mRewardVideoAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
            }
        };
    
        Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
    
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
        
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }
    
    @Override
    public void bidLoseNotify(final double winnerPrice, final int loseReason, Map<String, Object> biddingExtras) {
        AdLog.log("oppo reward bidding:bidLoseNotify");
        
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAd != null) {
                        // The winner price is cut toward zero by intValue, so 1234.9 becomes 1234;
                        // loseReason is passed on unchanged together with the fixed string
                        // "other".
                        mRewardVideoAd.notifyRankLoss(loseReason, "other", Double.valueOf(winnerPrice).intValue());
                        AdLog.log("oppo reward bidding:sendLossNotification");
                    }
                } catch (Exception ignored) {}
            }
        });
    }
    
    @Override
    public void bidWinNotify(final double winnerPrice, Map<String, Object> biddingExtras) {
        AdLog.log("oppo reward bidding:bidWinNotify");
        
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRewardVideoAd != null) {
                        // The winning price is truncated to an int before it is sent, so 880.6
                        // goes out as 880.
                        mRewardVideoAd.notifyRankWin((int)(Double.valueOf(winnerPrice).intValue()));
                        AdLog.log("oppo reward bidding:sendWinNotification");
                    }
                } catch (Exception ignored) {}
            }
        });
    }
    
    @Override
    public int getAdnLoseReason(int value) {
        
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == (value)) {
            return 1;
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == value) {
            return 2;
        } else if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == value || MediationConstant.BiddingLossReason.AD_DATA_ERROR.getLossReason() == value) {
            return 3;
        }
    
        return 4;
    }
    
    @Override
    public void onDestroy() {
        // The superclass cleanup runs first; the ad itself is destroyed later on a background
        // thread.
        super.onDestroy();
        AdLog.log("oppo reward bidding:onDestroy");
    
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setting the field to null after destroyAd means later show, readiness and
                    // bid calls find no ad and skip it.
                    if (mRewardVideoAd != null) {
                        mRewardVideoAd.destroyAd();
                        mRewardVideoAd = null;
                        AdLog.log("oppo reward bidding:onDestroy done");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
    
    @Override
    public void showAd(final Activity activity) {
        
        
        // The show is posted to a background thread and plays only when an activity was given and
        // the ad reports ready; the activity is only tested for null and is not passed to the
        // network's showAd.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity != null && mRewardVideoAd != null && mRewardVideoAd.isReady()) {
                    mRewardVideoAd.showAd();
                }
            }
        });
        
        // The group-view report is sent right away, without waiting to learn whether the
        // background show actually played the ad.
        if (mAdSdkConfigModel != null) {
            // When no waterfall config was supplied, the report carries the fixed id "mock1" in
            // place of the waterfall ads id.
            String wf_aid = "mock1";
    
            if (mWfAdSdkConfigModel != null) {
                wf_aid = mWfAdSdkConfigModel.getAds_id();
            }
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), wf_aid, mEcpm, new String[]{});
        }
    }
}
