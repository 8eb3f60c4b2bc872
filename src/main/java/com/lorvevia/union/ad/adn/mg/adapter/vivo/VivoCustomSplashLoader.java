/*
 * Adapts the vivo unified splash ad to the mediation custom-loader contract through
 * SplashBidLoader. load() checks that the channel is allowed, reads the config model, ad param and
 * splash listener from the slot's extra map, builds AdParams, creates the vivo splash ad and
 * starts the request. The vivo callbacks keep the ad view, report success (with a price when
 * bidding) or failure, and pass show, click and close events to the MgCustomerSplashListener while
 * sending reports keyed by mAid and mEcpm. showAd only attaches a view after onAdReady has stored
 * one. Bid win and loss prices go to the vivo ad, and onDestroy releases it.
 */
package com.lorvevia.union.ad.adn.mg.adapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.SplashBidLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

import java.util.Map;

public class VivoCustomSplashLoader extends SplashBidLoader {

    /**
     * Assigned right after the constructor returns and before loadAd(), so onAdReady can already
     * read the price from it.
     */
    private UnifiedVivoSplashAd mVivoSplashAd;
    private LorveviaAdParam lorveviaAdParam;
    private AdSdkConfigModel mAdSdkConfigModel;
    private MgCustomerSplashListener mSplashListener;
    /**
     * Set only in onAdReady; showAd treats null as "not loaded" and reports a show failure.
     */
    private View mSplashAdView;
    /**
     * Set only on the bidding path of onAdReady, for example "0.0" after a negative price is
     * clamped; otherwise it stays null and is passed as is to the view, click and group-view
     * reports.
     */
    private String mEcpm;
    /**
     * Slot id from the service config, reused as the ad id argument in every report call.
     */
    private String mAid;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {

        // Both checks fail with the same code and message before any slot data is read, so nothing
        // is reported for these cases.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        } else if (TextUtils.isEmpty(AdSdkUtils.getVivoAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        Map<String, Object> extraObject;
        // The three fields are filled only when the mediation slot and its extra map both exist;
        // otherwise they keep their previous values.
        if (adSlot.getMediationAdSlot() != null &&
                null != adSlot.getMediationAdSlot().getExtraObject()) {
            extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            mSplashListener = (MgCustomerSplashListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
        }
        // All three values are needed later: the config and param feed every report, and the
        // listener receives show, click and close events.
        if (null == mAdSdkConfigModel || null == lorveviaAdParam || null == mSplashListener) {
            callLoadFail(7000001, "开屏广告参数错误");
            return;
        }

        try {
            mAid = serviceConfig.getADNNetworkSlotId();
            // getTimeOut() is a long; intValue() keeps only its low 32 bits.
            int timeout = Long.valueOf(getTimeOut()).intValue();
            AdParams.Builder builder = new AdParams.Builder(mAid);
            //设置请求超时时间
            builder.setFetchTimeout(timeout);
            //设置回流信息
            String backUrl = AdSdkUtils.getAppName();
            // Only the app name is supplied for the back-url info.
            BackUrlInfo backUrlInfo = new BackUrlInfo("", backUrl);
            builder.setBackUrlInfo(backUrlInfo);
            // 设置开屏方向
            builder.setSplashOrientation(1);
            AdParams adParams = builder.build();
            // The context is cast to Activity inside the try, so a non-Activity context ends in
            // the catch below with code 7000001.
            UnifiedVivoSplashAd splashAd = new UnifiedVivoSplashAd((Activity) lorveviaAdParam.getContext(), new UnifiedVivoSplashAdListener() {
                @Override
                public void onAdReady(@NonNull View view) {
                    AdLog.log("vivo splash bidding:" + "onADLoad");
                    mSplashAdView = view;
                    // On the bidding path a negative price is clamped to 0, for example -1 becomes
                    // 0.0. When isBiddingType("6") is true, the fixed value 50000 replaces it. The
                    // result is stored as mEcpm and passed to callLoadSuccess.
                    if (isBidding()) {
                        double price = mVivoSplashAd.getPrice();
                        if (price < 0.0D) {
                            price = 0.0D;
                        }
                        //指定类型时使用固定竞价
                        if (AdUtils.isBiddingType("6")) {
                            price = 50000;
                        }
                        AdLog.log("vivo splash bidding ecpm:" + price);
                        mEcpm = Double.toString(price);
                        callLoadSuccess(price);
                    } else {
                        callLoadSuccess();
                    }
                }

                @Override
                public void onAdFailed(@NonNull VivoAdError e) {
                    // These defaults apply only when the SDK passes a null error.
                    int code = 4000011;
                    String msg = "广告加载失败";
                    if (null != e) {
                        code = e.getCode();
                        msg = e.getMsg();
                    }
                    // The prefixed code appears only in the log; the fill report and callLoadFail
                    // get the raw SDK code.
                    AdLog.log("vivo splash bidding:" + "onerror-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + msg);
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "3", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), code + "", msg, lorveviaAdParam.getScene());
                    }
                    callLoadFail(code, msg);
                }

                @Override
                public void onAdSkip() {
                    AdLog.log("vivo splash bidding:" + "onAdClose");
                    if (mSplashListener != null) {
                        mSplashListener.onAdClose();
                    }
                }

                @Override
                public void onAdShow() {
                    AdLog.log("vivo splash bidding:" + "onAdShow");
                    if (mSplashListener != null) {
                        mSplashListener.onAdShow();
                    }
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "3", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, lorveviaAdParam.getScene());
                    }
                }

                @Override
                public void onAdClick() {
                    AdLog.log("vivo splash bidding:" + "onAdClick");
                    if (mSplashListener != null) {
                        mSplashListener.onAdClick();
                    }
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "3", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), mEcpm, lorveviaAdParam.getScene());
                    }
                }


                @Override
                public void onAdTimeOver() {
                    AdLog.log("vivo splash bidding:" + "onAdClose");
                    if (mSplashListener != null) {
                        mSplashListener.onAdClose();
                    }
                }
            }, adParams);

            // Must come before loadAd() so onAdReady and the bid notifications find the ad.
            mVivoSplashAd = splashAd;

            // The query report is sent before the request starts, so each load attempt that gets
            // this far is counted once.
            AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "3", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
            splashAd.loadAd();
        } catch (Exception | Error e) {
            callLoadFail(7000001, "开屏广告参数错误");
        }

    }

    @Override
    public void showAd(ViewGroup container) {
        // Without a loaded view or a container, the listener gets a show failure; the group-view
        // report below runs in both branches.
        if (null == mVivoSplashAd || null == mSplashAdView || null == container) {
            if (mSplashListener != null) {
                mSplashListener.onBiddingShowFail(4000012, "广告展示失败");
            }
        } else {
            if (mSplashListener != null) {
                // The listener is told the ad is loaded before the view is attached.
                mSplashListener.onBiddingLoaded();
            }
            // Clears earlier children so the splash view is the only content of the container.
            container.removeAllViews();
            container.addView(mSplashAdView);
        }
        if (mAdSdkConfigModel != null) {
            AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "3", "1", "6", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), "mock1", mEcpm, lorveviaAdParam.getScene());
        }
    }

    @Override
    public void bidLoseNotify(double lossPrice, int mLossReason, Map<String, Object> biddings) {
        AdLog.log("vivo splash bidding:" + "bidLoseNotify");
        try {
            if (mVivoSplashAd != null) {
                // The loss price is cut to an int, for example 12.9 becomes 12. Any exception here
                // is swallowed and never reaches the caller.
                mVivoSplashAd.sendLossNotification(mLossReason, Double.valueOf(lossPrice).intValue());
                AdLog.log("vivo splash bidding:" + "sendLossNotification");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void bidWinNotify(double bidPrice, Map<String, Object> biddings) {
        AdLog.log("vivo splash bidding:" + "bidWinNotify");
        try {
            if (mVivoSplashAd != null) {
                // The winning price is truncated the same way, for example 30.7 becomes 30.
                mVivoSplashAd.sendWinNotification(Double.valueOf(bidPrice).intValue());
                AdLog.log("vivo splash bidding:" + "sendWinNotification");
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.log("vivo splash bidding:" + "onDestroy");
        if (mVivoSplashAd != null) {
            mVivoSplashAd.destroy();
            // Clearing the reference makes a later showAd take the failure branch, and bid
            // notifications skip the SDK call.
            mVivoSplashAd = null;
            AdLog.log("vivo splash bidding:" + "onDestroy done");
        }
    }

    @Override
    public int getAdnLoseReason(int reason) {
        //将聚合平台的竞价失败原因转换为vivo的原因码
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == reason) {
            return 1;
        }
        if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == reason) {
            return 2;
        }
        if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == reason) {
            return 3;
        }
        return 10001;
    }

    @Override
    public AdSdkConfigModel getAdSdkConfigModel() {
        return mAdSdkConfigModel;
    }
}
