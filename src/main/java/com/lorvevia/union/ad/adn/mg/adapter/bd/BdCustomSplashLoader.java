/*
 * Adapts a Baidu splash ad to the mediation layer's custom splash loader, including bidding
 * support. load() first checks the channel, the app id and three objects taken from the slot's
 * extra map, then builds a SplashAd whose listener turns SDK events into load results, forwards
 * them to MgCustomerSplashListener and sends reporting calls. showAd() renders into a
 * caller-supplied container, and the bid win and loss notifiers pass prices back to the same
 * SplashAd. The shared splashAd field is null before load and after onDestroy, and every other
 * method checks it before use.
 */
package com.lorvevia.union.ad.adn.mg.adapter.bd;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.SplashBidLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BdCustomSplashLoader extends SplashBidLoader {

    /**
     * Volatile because it is read on pool threads in isReadyCondition and cleared on a background
     * thread in onDestroy.
     */
    private volatile SplashAd splashAd;

    private AdSdkConfigModel mAdSdkConfigModel;

    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerSplashListener mSplashListener;

    private String mAid;
    /**
     * Price as a string, set only on the bidding path of onADLoaded and passed to the click, view
     * and group-view reports; the non-bidding path leaves it unchanged.
     */
    private String mEcpm;

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Callable<MediationConstant.AdIsReadyStatus> callable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        };
        // The readiness check runs on the shared pool and is waited on for at most 500 ms. A
        // timeout, an interrupt or an exception from the task all reach the catch and report not
        // ready.
        final Future<MediationConstant.AdIsReadyStatus> future = AdThreadUtils.threadPool.submit(callable);
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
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
    public void bidLoseNotify(double secondEcpm, int adxCode, Map<String, Object> winEcpmInfo) {
        AdLog.log("bd splash bidding:bidLoseNotify");
        try {
            if (splashAd != null) {
                LinkedHashMap<String, Object> ap = new LinkedHashMap<>();
                // Negative prices are raised to 0 before they are truncated, so -3.5 is sent as 0
                // and 12.9 as 12.
                if (secondEcpm < 0) {
                    secondEcpm = 0;
                }
                ap.put("ecpm", Double.valueOf(secondEcpm).intValue());
                ap.put("adn", 10);
                ap.put("ad_t", 7);
                ap.put("ad_time", System.currentTimeMillis() / 1000);
                ap.put("bid_t", 3);
                ap.put("reason", adxCode);
                // The loss reason sent is adxCode as given, as a decimal string; getAdnLoseReason
                // is not applied here.
                splashAd.biddingFail("" + adxCode, ap);
                AdLog.log("bd splash bidding:sendLossNotification--" + AdSdkUtils.toJsonIfDebug(ap));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void bidWinNotify(double secondEcpm, Map<String, Object> cpmMap) {
        AdLog.log("bd splash bidding:bidWinNotify");
        try {
            if (splashAd != null) {
                LinkedHashMap<String, Object> ap = new LinkedHashMap<>();
                // If the reduced price comes out zero or negative, the unreduced second price is
                // used instead. The value is then truncated, so a result of 87.6 is reported as 87
                // both in the map and in the string argument.
                double newEcpm = AdSdkUtils.randomlyReduce(secondEcpm, 10);
                if (newEcpm <= 0) {
                    newEcpm = secondEcpm;
                }
                int e = Double.valueOf(newEcpm).intValue();
                ap.put("ecpm", e);
                ap.put("adn", 10);
                ap.put("ad_t", 7);
                ap.put("ad_time", System.currentTimeMillis() / 1000);
                ap.put("bid_t", 3);
                splashAd.biddingSuccess("" + e, ap);
                AdLog.log("bd splash bidding:sendWinNotification--" + AdSdkUtils.toJsonIfDebug(ap));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public AdSdkConfigModel getAdSdkConfigModel() {
        return mAdSdkConfigModel;
    }

    @Override
    public int getAdnLoseReason(int adxBidLoseReason) {
        // Two known loss reasons map to fixed codes, and every other value, including unknown
        // ones, falls through to 900.
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == adxBidLoseReason) {
            return 203;
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == adxBidLoseReason) {
            return 100;
        }
        return 900;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationConfig) {
        // The checks run in order and each one returns at once. The bidding-type "2" and
        // empty-app-id cases both fail with 4000019 before any extras are read.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }

        if (TextUtils.isEmpty(AdSdkUtils.getBaiduAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        // The three objects are read only when both the mediation slot and its extra map exist. If
        // any one is missing, the next check fails the load with 7000001.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            mSplashListener = (MgCustomerSplashListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
        }
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mSplashListener == null) {
            callLoadFail(7000001, "开屏广告参数错误");
            return;
        }
        try {
            mAid = mediationConfig.getADNNetworkSlotId();
            int w = lorveviaAdParam.getWidth();
            int h = lorveviaAdParam.getHeight();

            AdLog.log("bd splash bidding:doing");
            //Step2:构造广告的展示交互监听器InteractionListener
            SplashInteractionListener interactionListener = new SplashInteractionListener() {
                @Override
                public void onADLoaded() {
                    AdLog.log("bd splash bidding:onADLoad");
                    // In bidding mode, the SDK's ECPM level is parsed and negatives are clamped to
                    // 0. When bidding type "5" is active, the parsed value is replaced by 50000.
                    // The value is kept in mEcpm for later reports and passed to callLoadSuccess;
                    // otherwise success is reported without a price.
                    if (isBidding()) {
                        //竞价广告需要调用此接口
                        double ecpm = AdSdkUtils.parseDoubleSafe(splashAd.getECPMLevel());
                        if (ecpm < 0) {
                            ecpm = 0;
                        }
                        if (AdUtils.isBiddingType("5")) {
                            ecpm = 50000;
                        }
                        AdLog.log("bd splash bidding ecpm:" + ecpm);
                        mEcpm = Double.toString(ecpm);
                        callLoadSuccess(ecpm);
                    } else {
                        callLoadSuccess();
                    }
                }

                @Override
                public void onAdCacheFailed() {
                    AdLog.log("bd splash bidding:onAdCacheFailed");
                }

                @Override
                public void onAdCacheSuccess() {
                    AdLog.log("bd splash bidding:onAdCacheSuccess");
                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdClick() {
                    AdLog.log("bd splash bidding:onAdClick");
                    // The click is forwarded to the caller's listener first. It is reported only
                    // when the config model is present.
                    if (mSplashListener != null) mSplashListener.onAdClick();
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "3",
                                "1", "5", mAdSdkConfigModel.getPlanId(), mAid,
                                mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{lorveviaAdParam.getScene()});
                    }
                }

                @Override
                public void onAdDismissed() {
                    AdLog.log("bd splash bidding:onAdDismissed");
                    // Both dismissal and landing-page close are forwarded as onAdClose.
                    if (mSplashListener != null) mSplashListener.onAdClose();
                }

                @Override
                public void onAdFailed(String msg) {
                    // An empty or null SDK message is replaced by a default text, so the fill
                    // report and callLoadFail always receive a non-empty message.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "广告加载失败";
                    }
                    AdLog.log("bd splash bidding:onerror-code:" + AdSdkUtils.concatToInt("13", 4000011) + "-message:" + msg);
                    if (mAdSdkConfigModel != null) {
                        // The fill report and the load failure both use 4000011, and the log line
                        // prefixes it with "13" through concatToInt.
                        AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "3",
                                "1", "5", mAdSdkConfigModel.getPlanId(), mAid,
                                mAdSdkConfigModel.getAds_id(), 4000011 + "", msg, new String[]{lorveviaAdParam.getScene()});
                    }
                    callLoadFail(4000011, msg);
                }

                @Override
                public void onAdSkip() {
                }

                @Override
                public void onAdExposed() {
                    AdLog.log("bd splash bidding:onAdShow");
                    // Exposure is the point where the caller's onAdShow fires and the view report
                    // is sent.
                    if (mSplashListener != null) mSplashListener.onAdShow();
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "3",
                                "1", "5", mAdSdkConfigModel.getPlanId(), mAid,
                                mAdSdkConfigModel.getAds_id(), mEcpm, new String[]{lorveviaAdParam.getScene()});
                    }
                }

                @Override
                public void onLpClosed() {
                    AdLog.log("bd splash bidding:onLpClosed");
                    if (mSplashListener != null) mSplashListener.onAdClose();
                }
            };

            RequestParameters.Builder requestParametersBuilder = new RequestParameters.Builder();
            // Extras are passed as strings, and the timeout comes from the base class's
            // getTimeOut().
            requestParametersBuilder.addExtra("timeout", "" + getTimeOut());//设置开屏加载超时时长
            requestParametersBuilder.addExtra("fetchAd", String.valueOf(false));
            requestParametersBuilder.addExtra("displayDownloadInfo", "true");
            requestParametersBuilder.addExtra("use_dialog_frame", "true");
            requestParametersBuilder.addExtra("loadAfterCacheEnd", "true");
            requestParametersBuilder.setWidth(w);
            requestParametersBuilder.setHeight(h);
            //Step3:开屏广告构造类
            splashAd = new SplashAd(context, mAid, requestParametersBuilder.build(), interactionListener);
            // The floor price is truncated to an int, so 15.8 becomes 15. If it cannot be parsed,
            // the catch below turns that into a 7000001 load failure.
            splashAd.setBidFloor(Double.valueOf(mAdSdkConfigModel.getFloor_price()).intValue());
            // The query report is sent after the ad object and floor are set up and just before
            // load() is called.
            AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "3",
                    "1", "5", mAdSdkConfigModel.getPlanId(), mAid,
                    mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});

            //Step4:调用load方法加载广告
            splashAd.load();

        } catch (Exception | Error e) {
            // Errors as well as exceptions thrown while building, configuring or loading the ad
            // end as the same parameter-error failure.
            callLoadFail(7000001, "开屏广告参数错误");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.log("bd splash bidding:onDestroy");
        // Destruction runs on a background thread. Once splashAd is cleared, isReadyCondition
        // reports not ready and the bid notifiers and showAd skip the SDK.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (splashAd != null) {
                        splashAd.destroy();
                        splashAd = null;
                        AdLog.log("bd splash bidding:onDestroy done");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        // Showing needs both a loaded ad and a container. The container is cleared before the SDK
        // renders into it, and onBiddingLoaded fires before show.
        if (splashAd != null && viewGroup != null) {
            if (mSplashListener != null)
                mSplashListener.onBiddingLoaded();
            viewGroup.removeAllViews();
            splashAd.show(viewGroup);
        } else {
            // A missing ad or a missing container is reported to the listener as show failure
            // 4000012.
            if (mSplashListener != null)
                mSplashListener.onBiddingShowFail(4000012, "广告展示失败");
        }
        // The group-view report is sent whenever the config model exists, whether the show was
        // attempted or failed.
        if (mAdSdkConfigModel != null) {
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "3",
                    "1", "5", mAdSdkConfigModel.getPlanId(), mAid,
                    mAdSdkConfigModel.getAds_id(), "mock1", mEcpm, new String[]{lorveviaAdParam.getScene()});
        }
    }
}
