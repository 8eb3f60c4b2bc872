/*
 * Adapts Ks SDK native ads to the mediation custom-loader contract, with a template (express) path
 * and a self-rendered (unified) path. load checks the bidding type and a configured app id, reads
 * the render type from the slot's extras and dispatches to one of two private loaders. Each loader
 * reads its config, parameters and listeners from the same extras, reports a query and requests
 * one ad. It then wraps the results and calls callLoadSuccess or callLoadFail. The render type and
 * the wrapped ad lists stay in fields so that bidWinNotify and bidLoseNotify, called after
 * loading, can pass the auction price to each loaded SDK ad.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.BiddingNativeAdLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeVideoListener;
import com.lorvevia.union.ad.adn.mg.adapter.ks.model.KsCustomNativeExpressAd;
import com.lorvevia.union.ad.adn.mg.adapter.ks.model.KsCustomNativeUnifiedAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KsCustomNativeLoader extends BiddingNativeAdLoader {

    /**
     * Render type read from the slot extras in load. It also selects which list the bid
     * notifications walk, so it must be set before either notify method can report anything.
     */
    private String mNativeRender;

    /**
     * Network slot id from the service config. It is passed as a string to each wrapper and to the
     * query and fill reports, and parsed to a long for the scene.
     */
    private String mAid;

    private AdSdkConfigModel mAdSdkConfigModel;
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    /**
     * Listeners handed to each wrapper. The video listener is only read on the unified path and
     * may stay null.
     */
    private MgCustomerNativeListener mNativeAdListener;
    private MgCustomerNativeVideoListener mNativeVideoListener;

    /**
     * Wrapped results of the last successful load for each render type. A list is null until a
     * load succeeds, and the win and lose notifiers treat null as nothing to report.
     */
    private List<KsCustomNativeExpressAd> mAdList;
    private List<KsCustomNativeUnifiedAd> mUnifiedAdList;

    /**
     * 加载原生模板广告
     */
    private void loadNativeExpress(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // Values are cast from the extras only when the mediation slot and its extras exist. A
        // value of another type under one of these keys would throw ClassCastException here.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String,Object> extras = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extras.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extras.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extras.get("extra_key_ad_lorvevia_ad_param");
            mNativeAdListener = (MgCustomerNativeListener) extras.get("extra_key_ad_lorvevia_ad_listneer");
        }
        // The waterfall config is optional. The main config, the ad parameters and the listener
        // are required, and without any of them the load fails before any SDK call.
        if(mAdSdkConfigModel == null || lorveviaAdParam == null || mNativeAdListener == null){
            callLoadFail(8000001, "\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u53c2\u6570\u9519\u8bef");
            return;
        }
        mAid = serviceConfig.getADNNetworkSlotId();
        AdLog.log("ks nativeexpress bidding:doing");

        int adWidth = lorveviaAdParam.getWidth();

        // An empty or non-numeric slot id throws inside the try, the exception is ignored, and the
        // scene is built with id 0.
        long ksAid = 0L;
        try {
            ksAid = Long.parseLong(mAid);
        }catch (Exception ignored){
        }
        // Width comes from the caller's ad parameters, and adNum(1) asks for a single ad, although
        // the callback still loops over a list.
        KsScene      loadParam = new KsScene.Builder(ksAid)
                .width(adWidth)
                .adNum(1)
                .build();

        // The query is reported before the SDK request. The fill report in onError reuses the same
        // session, plan, slot and ads ids.
        AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "5", "1", "4",
                mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});

        KsAdSDK.getLoadManager().loadConfigFeedAd(loadParam, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Only the logged code goes through concatToInt with the prefix. The raw SDK code
                // is what gets reported and passed to callLoadFail.
                AdLog.log("ks nativeexpress bidding:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                if (mAdSdkConfigModel != null) {
                    AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "5", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                            code + "", msg, new String[]{lorveviaAdParam.getScene()});
                }
                callLoadFail(code, msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                AdLog.log("ks nativeexpress bidding:onADLoad");
                // A null or empty list counts as a load failure with its own code, not as a
                // success with no ads.
                if (adList == null || adList.size() == 0) {
                    callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                    return;
                }
                // The list is replaced rather than appended, so the bid notifiers only see ads
                // from the most recent successful express load.
                mAdList = new ArrayList<>();
                for (KsFeedAd ksAd : adList) {
                    KsCustomNativeExpressAd tempAd =  new KsCustomNativeExpressAd(context, mAid, mAdSdkConfigModel, mWfAdSdkConfigModel, lorveviaAdParam, ksAd, mNativeAdListener);
                    // Prices are attached only in bidding mode. For example, an ECPM of -5 is
                    // clamped to 0.0, and if isBiddingType("4") is true the price becomes 50000.0
                    // whatever the ECPM was.
                    if (isBidding()) {
                        double price = ksAd.getECPM();
                        if(price < 0.0){
                            price = 0.0;
                        }
                        if (AdUtils.isBiddingType("4")){
                            price = 50000.0;
                        }
                        AdLog.log("ks nativeexpress bidding ecpm:"+price);
                        tempAd.setBiddingPrice(price);
                    }
                    mAdList.add(tempAd);
                }
                callLoadSuccess(mAdList);
            }
        });
    }

    /**
     * 加载自渲染广告
     */
    private void loadNativeUnified(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String,Object> extras = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extras.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extras.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extras.get("extra_key_ad_lorvevia_ad_param");
            mNativeAdListener = (MgCustomerNativeListener) extras.get("extra_key_ad_lorvevia_ad_listneer");
            mNativeVideoListener = (MgCustomerNativeVideoListener) extras.get("extra_key_ad_lorvevia_ad_video_listener");
        }
        if(mAdSdkConfigModel == null || lorveviaAdParam == null || mNativeAdListener == null){
            callLoadFail(8000002, "\u4fe1\u606f\u6d41\u81ea\u6e32\u67d3\u5e7f\u544a\u53c2\u6570\u9519\u8bef");
            return;
        }
        mAid = serviceConfig.getADNNetworkSlotId();
        AdLog.log("ks nativeUnified bidding:doing");

        int adWidth = lorveviaAdParam.getWidth();

        long ksAid = 0L;
        try {
            ksAid = Long.parseLong(mAid);
        }catch (Exception ignored){
        }
        KsScene      loadParam = new KsScene.Builder(ksAid)
                .width(adWidth)
                .adNum(1)
                .build();
        // Same sequence as the express path, but the reports use their own type code and the
        // request goes through loadNativeAd instead of loadConfigFeedAd.
        AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "4", "1", "4",
                mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), new String[]{lorveviaAdParam.getScene()});

        KsAdSDK.getLoadManager().loadNativeAd(loadParam, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.log("ks nativeUnified bidding:onerror-code:" + AdSdkUtils.concatToInt("12",code) + "-message:" + msg);
                if (mAdSdkConfigModel != null) {
                    AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "4", "1", "4", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(),
                            code + "", msg, new String[]{lorveviaAdParam.getScene()});
                }
                callLoadFail(code, msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                AdLog.log("ks nativeUnified bidding:onADLoad");
                if (adList == null || adList.size() == 0) {
                    callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                    return;
                }
                // Replaced on each successful unified load, as the express list is.
                mUnifiedAdList = new ArrayList<>();
                for (KsNativeAd ksAd : adList) {
                    // Unlike the express wrapper, this one also receives the video listener, which
                    // may be null.
                    KsCustomNativeUnifiedAd tempAd = new KsCustomNativeUnifiedAd(context, mAid, mAdSdkConfigModel, mWfAdSdkConfigModel, lorveviaAdParam, ksAd, mNativeAdListener, mNativeVideoListener);

                    if (isBidding()) {
                        double price = ksAd.getECPM();
                        if(price < 0.0){
                            price = 0.0;
                        }
                        // Same price rule as the express path: negative ECPM becomes 0.0, and
                        // bidding type "4" forces 50000.0.
                        if (AdUtils.isBiddingType("4")){
                            price = 50000.0;
                        }
                        AdLog.log("ks nativeUnified bidding ecpm:"+price);
                        tempAd.setBiddingPrice(price);
                    }
                    mUnifiedAdList.add(tempAd);
                }
                callLoadSuccess(mUnifiedAdList);
            }
        });
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // Bidding type "2" is rejected outright, before any extras are read.
        if(AdUtils.isBiddingType("2")){
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        // Without a Ks app id the channel is treated as unsupported and nothing else is attempted.
        String appId = AdSdkUtils.getKuaishouAppId();
        if(TextUtils.isEmpty(appId)){
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extras = adSlot.getMediationAdSlot().getExtraObject();
            mNativeRender = (String) extras.get("extra_key_ad_native_render_type");
        }
        // A missing render type fails with the same code and message as the express parameter
        // check.
        if (TextUtils.isEmpty(mNativeRender)) {
            callLoadFail(8000001, "\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u53c2\u6570\u9519\u8bef");
            return;
        }
        // Any other non-empty render type falls through to the unsupported-channel failure.
        if ("native_express_render".equals(mNativeRender) ) {
            loadNativeExpress(context, adSlot, serviceConfig);
        } else if ("native_unified_render".equals(mNativeRender) ) {
            loadNativeUnified(context, adSlot, serviceConfig);
        } else {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
        }
    }

    /**
     * Sends the win price to every loaded feed ad and skips wrappers whose SDK ad is null.
     */
    private void nativeExpressBidWinNotify(double price) {
        AdLog.log("ks nativeexpress bidding:bidWinNotify");
        if (mAdList == null) {
            return;
        }
        for (KsCustomNativeExpressAd tempAd : mAdList) {
            KsFeedAd nativeAd = tempAd.getKsFeedAd();
            if (nativeAd == null) {
                continue;
            }
            // intValue truncates toward zero, so a win price of 123.9 is sent as 123. Values
            // beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
            nativeAd.setBidEcpm(Double.valueOf(price).intValue());
            AdLog.log("ks nativeexpress bidding:sendWinNotification");
        }
    }

    private void nativeExpressBidLoseNotify(double price) {
        AdLog.log("ks nativeexpress bidding:bidLoseNotify");
        if (mAdList == null) {
            return;
        }
        for (KsCustomNativeExpressAd tempAd : mAdList) {
            KsFeedAd nativeAd = tempAd.getKsFeedAd();
            if (nativeAd == null) {
                continue;
            }
            // Each ad gets a new reason object carrying the winning price, truncated the same way
            // as in the win path.
            AdExposureFailedReason failedReason = new AdExposureFailedReason();
            failedReason.winEcpm = Double.valueOf(price).intValue();
            nativeAd.reportAdExposureFailed(2, failedReason);
            AdLog.log("ks nativeexpress bidding:sendLossNotification");
        }
    }

    /**
     * Unified counterpart of the express win notifier. It walks mUnifiedAdList and reads each SDK
     * ad through getKsAd.
     */
    private void nativeUnifiedBidWinNotify(double price) {
        AdLog.log("ks nativeUnified bidding:bidWinNotify");
        if (mUnifiedAdList == null) {
            return;
        }
        for (KsCustomNativeUnifiedAd tempAd : mUnifiedAdList) {
            KsNativeAd nativeAd = tempAd.getKsAd();
            if (nativeAd == null) {
                continue;
            }
            nativeAd.setBidEcpm(Double.valueOf(price).intValue());
            AdLog.log("ks nativeUnified bidding:sendWinNotification");
        }
    }

    /**
     * Unified counterpart of the express loss notifier, with the same per-ad reason object and
     * truncation.
     */
    private void nativeUnifiedBidLoseNotify(double price) {
        AdLog.log("ks nativeUnified bidding:bidLoseNotify");
        if (mUnifiedAdList == null) {
            return;
        }
        for (KsCustomNativeUnifiedAd tempAd : mUnifiedAdList) {
            KsNativeAd nativeAd = tempAd.getKsAd();
            if (nativeAd == null) {
                continue;
            }
            AdExposureFailedReason failedReason = new AdExposureFailedReason();
            failedReason.winEcpm = Double.valueOf(price).intValue();
            nativeAd.reportAdExposureFailed(2, failedReason);
            AdLog.log("ks nativeUnified bidding:sendLossNotification");
        }
    }


    /**
     * 竞价胜利时向快手上报竞胜价格
     *
     * @param win_price 竞胜价格
     */
    @Override
    public void bidWinNotify(double win_price, Map<String, Object> map) {
        // An exception thrown by a notifier is caught and ignored, so a reporting error does not
        // reach the caller. A render type that matches neither value sends nothing.
        try {
            AdLog.log("ks native bidding:bidWinNotify");
            if ("native_express_render".equals(mNativeRender)) {
                nativeExpressBidWinNotify(win_price);
            } else if ("native_unified_render".equals(mNativeRender)) {
                nativeUnifiedBidWinNotify(win_price);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 竞价失败时向快手上报胜者出价
     *
     * @param win_price 胜者出价
     */
    @Override
    public void bidLoseNotify(double win_price, int loss_code, Map<String, Object> map) {
        // loss_code and the map are not used. Only the winning price reaches the SDK ads, through
        // the matching lose notifier.
        try {
            AdLog.log("ks native bidding:bidLoseNotify");
            if ("native_express_render".equals(mNativeRender)) {
                nativeExpressBidLoseNotify(win_price);
            } else if ("native_unified_render".equals(mNativeRender)) {
                nativeUnifiedBidLoseNotify(win_price);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public int getAdnLoseReason(int slot_cpm) {
        return 0;
    }
}
