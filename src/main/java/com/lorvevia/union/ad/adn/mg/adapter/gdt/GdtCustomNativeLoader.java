/*
 * Loads native ads from the com.qq.e SDK for a custom mediation network, picking an express
 * (SDK-rendered view) or unified (raw ad data) request from a render type carried in the slot's
 * extra map. load checks preconditions and then hands off to a sub-loader. The sub-loader reads
 * config, parameters and listeners from the same map, then on the main thread builds an SDK
 * loader, sends a query report and requests one ad. Load callbacks wrap each returned item, attach
 * a bidding price when bidding is on, and pass the list to callLoadSuccess. The render type, slot
 * id, config models and ad lists stay in fields for the later bid win and loss callbacks, which
 * run on a background thread and do nothing until a load has filled a list.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeVideoListener;
import com.lorvevia.union.ad.adn.mg.adapter.gdt.model.GdtCustomNativeExpressAd;
import com.lorvevia.union.ad.adn.mg.adapter.gdt.model.GdtCustomNativeUnifiedAd;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.BiddingNativeAdLoader;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on BiddingNativeAdLoader for callLoadSuccess, callLoadFail and isBidding. All request
 * state is kept in instance fields that each load overwrites, so one instance serves one load and
 * the bid results that follow it.
 */
public class GdtCustomNativeLoader extends BiddingNativeAdLoader {

    /**
     * Network slot id, read from the service config inside the main-thread runnable. It stays null
     * until that runnable runs and is then used for the SDK request and every report.
     */
    private String mAid;
    private AdSdkConfigModel mAdSdkConfigModel;
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private LorveviaAdParam lorveviaAdParam;
    private MgCustomerNativeListener mNativeAdListener;
    private MgCustomerNativeVideoListener mNativeVideoListener;

    /**
     * Picks the load path and also the list that bid notifications walk. It stays null when the
     * extra map lacks the key, and load then fails.
     */
    private String mNativeRender;// native_express_render or native_unified_render
    /**
     * Set only by the express path's onADLoaded and replaced on every delivery. getObjCode and the
     * express bid notifications read it.
     */
    private List<GdtCustomNativeExpressAd> mAdList;
    /**
     * Set only by the unified path's onADLoaded and replaced on every delivery. The unified bid
     * notifications walk it.
     */
    private List<GdtCustomNativeUnifiedAd> mAdUnifiedList;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // Rejects the request at once when AdUtils reports bidding type "2", before any other
        // check runs.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }

        // No SDK request can be made without an app id, so the load fails with the same code and
        // message as an unsupported channel.
        if (TextUtils.isEmpty(AdSdkUtils.getGdtAppId())) {

            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
            return;
        }

        // Reads only the render type here. Each sub-loader reads the extra map again for its own
        // values.
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mNativeRender = (String) extraObject.get("extra_key_ad_native_render_type");
        }
        // A missing render type fails with 8000001. This happens with no mediation slot, no extra
        // map, or no key.
        if (TextUtils.isEmpty(mNativeRender)) {
            callLoadFail(8000001, "");
            return;
        }
        // Any render value other than the two known strings falls through to the 4000019 failure.
        if ("native_express_render".equals(mNativeRender)) {
            loadNativeExpress(context, adSlot, mediationCustomServiceConfig);
        } else if ("native_unified_render".equals(mNativeRender)) {
            loadNativeUnified(context, adSlot, mediationCustomServiceConfig);
        } else {
            callLoadFail(4000019, "\u4e0d\u652f\u6301\u8be5\u6e20\u9053");
        }
    }

    /**
     * The waterfall config may be null. The config model, ad parameters and listener are required,
     * and if any of them is missing the load fails with 8000001 before any thread switch.
     */
    private void loadNativeExpress(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            mNativeAdListener = (MgCustomerNativeListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
        }
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mNativeAdListener == null) {
            callLoadFail(8000001, "");
            return;
        }
        // All SDK objects are built on the main thread. Any Exception or Error thrown while
        // building or starting the request becomes one 8000001 failure.
        AdThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                    AdLog.log("gdt nativeexpress bidding:doing");
                    // Width and height arrive in dp from the ad parameters and are converted to
                    // pixels before they size the express view.
                    int width = lorveviaAdParam.getWidth();
                    int height = lorveviaAdParam.getHeight();
                    width = AdSdkUtils.dpToPx(context, width);
                    height = AdSdkUtils.dpToPx(context, height);
                    ADSize adSize = new ADSize(width, height);
                    // Render, exposure and click callbacks report a view. Each one passes through
                    // getObjCode so the outer listener can tell which wrapped ad the event belongs
                    // to.
                    final NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onADLoaded(List<NativeExpressADView> list) {
                            AdLog.log("gdt nativeexpress bidding:onADLoad");
                            // A null or empty list counts as no fill with 4000017, not as a
                            // success with zero ads.
                            if (list != null && list.size() != 0) {
                                // A fresh list replaces any earlier batch, so lookups and bid
                                // notifications only ever see the latest delivery.
                                mAdList = new ArrayList<>();
                                for (NativeExpressADView view : list) {
                                    GdtCustomNativeExpressAd customNativeAd = new GdtCustomNativeExpressAd(view, mNativeAdListener);
                                    if (isBidding()) {
                                        // The SDK ecpm is clamped at zero, so -1 becomes 0. When
                                        // bidding type "3" is active, the price becomes a fixed
                                        // 50000 whatever the ecpm was.
                                        double price = view.getECPM();
                                        if (price < 0) price = 0;
                                        if(AdUtils.isBiddingType("3")) {
                                            price = 50000;
                                        }
                                        AdLog.log("gdt nativeexpress bidding ecpm:" + price);
                                        customNativeAd.setBiddingPrice(price);
                                    }
                                    mAdList.add(customNativeAd);
                                }
                                callLoadSuccess(mAdList);
                            } else {
                                callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                            }
                        }

                        @Override
                        public void onRenderFail(NativeExpressADView view) {
                            AdLog.log("gdt nativeexpress bidding:onRenderFail");
                            if (mNativeAdListener != null) {
                                mNativeAdListener.onRenderFail(getObjCode(view));
                            }
                        }

                        @Override
                        public void onRenderSuccess(NativeExpressADView view) {
                            AdLog.log("gdt nativeexpress bidding:onRenderSuccess");
                            if (mNativeAdListener != null) {
                                mNativeAdListener.onRenderSuccess(getObjCode(view));
                            }
                        }

                        @Override
                        public void onADExposure(NativeExpressADView view) {
                            AdLog.log("gdt nativeexpress bidding:onADExposure");
                            if (mNativeAdListener != null) {
                                mNativeAdListener.onAdShow(getObjCode(view));
                            }
                            // Exposure reports need the config model. The ecpm string stays empty
                            // for a null view, while the click path falls back to "0".
                            if (mAdSdkConfigModel != null) {
                                String price = "";
                                if(view != null) {
                                    price = "" + view.getECPM();
                                }
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), price);
                                // When no waterfall config was supplied, the group view report
                                // uses the literal "mock1" as the waterfall ads id.
                                String wfAdsId = "mock1";
                                if (mWfAdSdkConfigModel != null) {
                                    wfAdsId = mWfAdSdkConfigModel.getAds_id();
                                }
                                AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), wfAdsId, price);
                            }
                        }

                        @Override
                        public void onADClicked(NativeExpressADView view) {
                            AdLog.log("gdt nativeexpress bidding:onADClicked");
                            if (mNativeAdListener != null) {
                                mNativeAdListener.onAdClicked(getObjCode(view));
                            }
                            if (mAdSdkConfigModel != null) {
                                String price = "0";
                                if(view != null) {
                                    price = "" + view.getECPM();
                                }
                                // The click report carries the scene from the ad parameters. The
                                // exposure reports above do not.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "5", "1", "3",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), price, lorveviaAdParam.getScene());
                            }
                        }

                        @Override
                        public void onADClosed(NativeExpressADView view) {

                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // Without an AdError, the failure falls back to code 4000011 and an
                            // empty message. The same code and message go to both the fill report
                            // and callLoadFail.
                            int code = 4000011;
                            String message = "";
                            if (adError != null) {
                                code = adError.getErrorCode();
                                message = adError.getErrorMsg();
                            }
                            AdLog.log("gdt nativeexpress bidding:onerror-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + message);
                            if (mAdSdkConfigModel != null) {
                                AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "5", "1", "3",
                                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), "" + code, message, lorveviaAdParam.getScene());
                            }
                            callLoadFail(code, message);
                        }

                        @Override
                        public void onADLeftApplication(NativeExpressADView view) {

                        }
                    };
                    // The listener has to exist before the loader is built, because the
                    // constructor binds it and the SDK sends every result to it.
                    NativeExpressAD mExpressAD = new NativeExpressAD(context, adSize, mAid, adListener);
                    // Video autoplays muted under the ALWAYS policy, while the detail page plays
                    // with sound.
                    VideoOption videoOption = new VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                            .setDetailPageMuted(false)
                            .build();
                    mExpressAD.setVideoOption(videoOption);
                    // The query report goes out before loadAD, so it is recorded ahead of any fill
                    // report that onNoAD sends.
                    AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "5", "1", "3",
                            mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
                    // Asks for a single ad. onADLoaded still receives a list, which is wrapped
                    // item by item.
                    mExpressAD.loadAD(1);
                } catch (Exception | Error e) {
                    callLoadFail(8000001, "");
                }
            }
        });
    }

    /**
     * Matches by reference, not equals, against the wrapper's stored view and returns that
     * wrapper's code. It returns null for a null view, a missing or empty list, no match, or any
     * exception, and listeners receive that null as it is.
     */
    private String getObjCode(NativeExpressADView view) {
        try {
            if (view != null) {
                if (mAdList != null && mAdList.size() != 0) {
                    for (GdtCustomNativeExpressAd ad : mAdList) {
                        if (view == ad.getNativeExpressADView()) {
                            return ad.getObjCode();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Follows the express flow but also reads an optional video listener and fails with 8000002.
     * Its SDK listener handles only load and no-fill. Each wrapper receives the slot id, both
     * config models, the parameters and both listeners.
     */
    private void loadNativeUnified(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        if (adSlot.getMediationAdSlot() != null && adSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> extraObject = adSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_sdk_config");
            mWfAdSdkConfigModel = (AdSdkConfigModel) extraObject.get("extra_key_ad_wf_sdk_config");
            lorveviaAdParam = (LorveviaAdParam) extraObject.get("extra_key_ad_lorvevia_ad_param");
            mNativeAdListener = (MgCustomerNativeListener) extraObject.get("extra_key_ad_lorvevia_ad_listneer");
            mNativeVideoListener = (MgCustomerNativeVideoListener) extraObject.get("extra_key_ad_lorvevia_ad_video_listener");
        }
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mNativeAdListener == null) {
            callLoadFail(8000002, "");
            return;
        }
        // Runs on the main thread like the express path. Any Exception or Error here is reported
        // as 8000002, which keeps unified setup failures apart from express ones.
        AdThreadUtils.runOnMainThread(() -> {
            try {
                mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
                AdLog.log("gdt gdtnativeUnified bidding:doing");
                NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, mAid, new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        AdLog.log("gdt nativeUnified bidding:onADLoad");
                        // A null or empty delivery fails with 4000017, the same as the express
                        // path.
                        if (list != null && list.size() != 0) {
                            mAdUnifiedList = new ArrayList<>();
                            for (NativeUnifiedADData adData : list) {
                                // Every item gets a wrapper, whether or not bidding is active. The
                                // price is attached only in the bidding case below.
                                GdtCustomNativeUnifiedAd customNativeAd = new GdtCustomNativeUnifiedAd(adData, mAid, mAdSdkConfigModel, mWfAdSdkConfigModel, lorveviaAdParam, mNativeAdListener, mNativeVideoListener);
                                if (isBidding()) {
                                    // Uses the same price rule as the express path: a negative
                                    // ecpm becomes 0, and bidding type "3" forces 50000.
                                    double price = adData.getECPM();
                                    if (price < 0) price = 0;
                                    if(AdUtils.isBiddingType("3")) {
                                        price = 50000;
                                    }
                                    AdLog.log("gdt nativeUnified bidding ecpm:" + price);
                                    customNativeAd.setBiddingPrice(price);
                                }
                                mAdUnifiedList.add(customNativeAd);
                            }
                            callLoadSuccess(mAdUnifiedList);
                        } else {
                            callLoadFail(4000017, "\u5e7f\u544a\u7269\u6599\u4e3a\u7a7a");
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Defaults to 4000011 with an empty message when no AdError arrives, then
                        // reports fill and fails the load with those values.
                        int code = 4000011;
                        String message = "";
                        if (adError != null) {
                            code = adError.getErrorCode();
                            message = adError.getErrorMsg();
                        }
                        AdLog.log("gdt nativeUnified bidding:onerror-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + message);
                        if (mAdSdkConfigModel != null) {
                            // Unified reports pass "4" where the express path passes "5" in the
                            // same argument position.
                            AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(), "4", "1", "3",
                                    mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), "" + code, message, lorveviaAdParam.getScene());
                        }
                        callLoadFail(code, message);
                    }
                });
                // The duration limits of 5 and 61 are set before loadData so they apply to this
                // request.
                nativeUnifiedAD.setMinVideoDuration(5);
                nativeUnifiedAD.setMaxVideoDuration(61);
                AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(), "4", "1", "3",
                        mAdSdkConfigModel.getPlanId(), mAid, mAdSdkConfigModel.getAds_id(), lorveviaAdParam.getScene());
                // Requests one ad, and results arrive through the listener passed to the
                // constructor.
                nativeUnifiedAD.loadData(1);
            } catch (Exception | Error e) {
                callLoadFail(8000002, "");
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base cleanup runs first. Neither branch below releases anything; they only log.
        super.onDestroy();
        if ("native_express_render".equals(mNativeRender)) {
            AdLog.log("");
        } else if ("native_unified_render".equals(mNativeRender)) {
            AdLog.log("");
        }
    }

    @Override
    public void bidWinNotify(double winnerPrice, Map<String, Object> extra) {
        AdLog.log("gdt native bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("native_express_render".equals(mNativeRender)) {
                        nativeExpressBidWinNotify(winnerPrice);
                    } else if ("native_unified_render".equals(mNativeRender)) {
                        nativeUnifiedBidWinNotify(winnerPrice);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 出价失败
     */
    @Override
    public void bidLoseNotify(double winnerPrice, int lossReason, Map<String, Object> extra) {
        AdLog.log("gdt native bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("native_express_render".equals(mNativeRender)) {
                        nativeExpressBidLoseNotify(winnerPrice, lossReason);
                    } else if ("native_unified_render".equals(mNativeRender)) {
                        nativeUnifiedBidLoseNotify(winnerPrice, lossReason);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public int getAdnLoseReason(int lossReason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == lossReason) {
            return 1;
        }
        return 10001;
    }

    /**
     * 出价成功，上报竞价结果
     */
    private void nativeExpressBidWinNotify(double winnerPrice) {
        AdLog.log("gdt nativeexpress bidding:bidWinNotify");
        // The list is null when no express ads were loaded, which covers no fill, failure or a
        // unified load, so nothing is sent.
        if (mAdList == null) {
            return;
        }

        // Notifies every wrapped ad in the latest batch, not just one. Any entry whose view is
        // null is skipped.
        for (GdtCustomNativeExpressAd expressAd : mAdList) {
            IBidding bidWinner = expressAd.getNativeExpressADView();
            if (null == bidWinner) {
                continue;
            }

            //出价成功，上报竞胜结果
            Map<String, Object> adMap = new HashMap<>();
            // The winning price is truncated to an int and sent as expectCostPrice, so 123.9
            // becomes 123.
            adMap.put("expectCostPrice", Double.valueOf(winnerPrice).intValue());

            bidWinner.sendWinNotification(adMap);
            AdLog.log("gdt nativeexpress bidding:sendWinNotification");
        }
    }

    private void nativeUnifiedBidWinNotify(double winnerPrice) {
        AdLog.log("gdt nativeUnified bidding:bidWinNotify");
        // The list is null when no unified ads were loaded, and the method returns without
        // notifying anything.
        if (mAdUnifiedList == null) {
            return;
        }

        // Each wrapped unified ad with non-null ad data is notified in turn.
        for (GdtCustomNativeUnifiedAd unifiedAd : mAdUnifiedList) {
            IBidding bidWinner = unifiedAd.getNativeUnifiedAd();
            if (null == bidWinner) {
                continue;
            }

            //出价成功，上报竞胜结果
            Map<String, Object> adMap = new HashMap<>();
            // Truncates the same way as the express path, so 99.99 becomes 99.
            adMap.put("expectCostPrice", Double.valueOf(winnerPrice).intValue());

            bidWinner.sendWinNotification(adMap);
            AdLog.log("gdt nativeUnified bidding:sendWinNotification");
        }
    }

    private void nativeExpressBidLoseNotify(double winnerPrice, int lossReason) {
        AdLog.log("gdt nativeexpress bidding:bidLoseNotify");
        // With no express batch loaded there is nothing to notify.
        if (mAdList == null) {
            return;
        }

        for (GdtCustomNativeExpressAd expressAd : mAdList) {
            IBidding bidWinner = expressAd.getNativeExpressADView();
            if (null == bidWinner) {
                continue;
            }

            //出价失败，上报竞败结果
            Map<String, Object> adMap = new HashMap<>();
            // The winning price is truncated to an int. This method forwards lossReason unchanged,
            // so 2 is sent as 2.
            adMap.put("winPrice", Double.valueOf(winnerPrice).intValue());
            adMap.put("lossReason", lossReason);
            adMap.put("", 2);

            bidWinner.sendLossNotification(adMap);
            AdLog.log("gdt nativeexpress bidding:sendLossNotification");
        }
    }

    private void nativeUnifiedBidLoseNotify(double winnerPrice, int lossReason) {
        AdLog.log("gdt nativeUnified bidding:bidLoseNotify");
        // With no unified batch loaded there is nothing to notify.
        if (mAdUnifiedList == null) {
            return;
        }
        for (GdtCustomNativeUnifiedAd unifiedAd : mAdUnifiedList) {
            IBidding bidWinner = unifiedAd.getNativeUnifiedAd();
            if (null == bidWinner) {
                continue;
            }

            //出价失败，上报竞败结果
            Map<String, Object> adMap = new HashMap<>();
            // Sends the same win price and loss reason entries as the express path, with the price
            // truncated to an int and the reason forwarded as received.
            adMap.put("winPrice", Double.valueOf(winnerPrice).intValue());
            adMap.put("lossReason", lossReason);
            adMap.put("", 2);

            bidWinner.sendLossNotification(adMap);
            AdLog.log("gdt nativeUnified bidding:sendLossNotification");
        }
    }

}
