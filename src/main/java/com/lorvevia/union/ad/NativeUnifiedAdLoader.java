/*
 * Loads native self-rendered feed ads through the CSJ mediation SDK for one waterfall step and
 * wraps each result in a CsjNativeUnifiedAd. loadAd builds an ad slot that carries the config,
 * params and two bridge listeners as extra objects, arms a timeout, then requests feed ads. The
 * SDK callbacks go on only when cancelTimeout returns true. Show, click, render and video events
 * arrive keyed by an ad code and are routed to the matching loaded ad through findAdByCode. When a
 * listener is given, each outcome ends in the AdWaterfall's deliverCachedAds, and reportError is
 * the shared failure path.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeVideoListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 原生自渲染加载
 */
public class NativeUnifiedAdLoader extends BaseNativeUnifiedAdLoader{

    //穿山甲原生
    public List<LorveviaNativeUnifiedAd> nativeAds;

    public NativeUnifiedAdLoader(Context context, AdSdkConfigModel waterfallConfig, AdSdkConfigModel biddingConfig, LorveviaAdParam adParam, AdListenerMarker listener, NativeUnifiedAdListener nativeListener) {
        super(context, waterfallConfig, biddingConfig, adParam, listener, nativeListener);
    }

    @Override
    public boolean isConfigValid() {
        // Mirrors the SDK flag because loadAd calls CsjSdkHelper.getAdManager, which throws while
        // that flag is false.
        return CsjSdkHelper.initialized;
    }


    /**
     * Shared failure path. It logs the code built by concatToInt from "10" and the SDK code, lets
     * the waterfall deliver whatever it has cached, and reports a group view with empty bidding
     * fields. It is static and takes the loader explicitly so the anonymous callbacks can call it.
     * The next position falls back to "mock1" when there is no bidding config.
     */
    public static void reportError(NativeUnifiedAdLoader loader, AdSdkConfigModel config, AdSdkConfigModel biddingToConfig, AdListenerMarker listener, int code, String msg){
        AdLog.log("mg nativeUnified wf:onError-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + msg);
        if(listener != null){
            ((AdWaterfall)listener).deliverCachedAds();
        }
        if(config != null){
            String session_id = config.getSessionId();
            String plan_id = config.getPlanId();
            String position_id = config.getAds_id();
            String next_position_id = (biddingToConfig != null ? biddingToConfig.getAds_id() : "mock1");
            String scene = "default";
            // The scene stays "default" when the loader has no ad params.
            if (loader.adParam != null) {
                scene = loader.adParam.getScene();
            }
            AdSdkUtils.reportGroupView(session_id, "", "", null, plan_id, null, position_id, next_position_id, null, scene);
        }
    }

    @Override
    public void loadAd(final AdSdkConfigModel config, final AdSdkConfigModel biddingToConfig, LorveviaAdParam adParam, final AdListenerMarker listener) {
        AdUtils.isValid("1");
        // An empty position id cannot be requested, so the waterfall is told to deliver its cache
        // at once, with no timeout armed and no query reported.
        if(TextUtils.isEmpty(config.getAds_id())){
            if(listener != null){
                ((AdWaterfall)listener).deliverCachedAds();
            }
            return;
        }
        String positionId = config.getAds_id();
        int width = adParam.getWidth();
        int height = adParam.getHeight();

        // This throws when the SDK flag is false, the same condition isConfigValid reports.
        TTAdNative ttAdNative = CsjSdkHelper.getAdManager().createAdNative(adParam.getContext());
        MediationAdSlot.Builder builder = new MediationAdSlot.Builder()
                .setMuted(true)
                .setBidNotify(true);
        // Bridge listener handed to the mediation layer through the slot extras. Each callback
        // resolves the ad code to a loaded ad, which is null when no code matches, and passes that
        // result, null included, to nativeListener. Render success is ignored.
        final MgCustomerNativeListener mgCustomerListener = new MgCustomerNativeListener() {
            @Override
            public void onRenderSuccess(String mgAdCode) {
            }

            @Override
            public void onAdShow(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                NativeUnifiedAdListener adListener = nativeListener;
                if(adListener != null){
                    adListener.onAdShow(ad);
                }
            }

            @Override
            public void onAdClicked(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                NativeUnifiedAdListener adListener = nativeListener;
                if(adListener != null){
                    adListener.onAdClicked(ad);
                }
            }

            @Override
            public void onRenderFail(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                NativeUnifiedAdListener adListener = nativeListener;
                if(adListener != null){
                    adListener.onRenderFail(ad);
                }
            }
        };
        // Video events are forwarded only when the ad is found and has its own videoListener;
        // events with an unmatched code are dropped without notice.
        final MgCustomerNativeVideoListener mgVideoListener = new MgCustomerNativeVideoListener() {

            @Override
            public void onVideoStart(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoStart(ad);
                }
            }

            @Override
            public void onVideoReady(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoReady(ad);
                }
            }

            @Override
            public void onVideoError(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoError(ad);
                }
            }

            @Override
            public void onVideoPause(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoPause(ad);
                }
            }

            @Override
            public void onVideoResume(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoResume(ad);
                }
            }

            @Override
            public void onVideoStop(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoStop(ad);
                }
            }

            @Override
            public void onVideoComplete(String mgAdCode) {
                CsjNativeUnifiedAd ad = findAdByCode(NativeUnifiedAdLoader.this, mgAdCode);
                if (ad != null && ad.videoListener != null) {
                    ad.videoListener.onVideoComplete(ad);
                }
            }
        };
        // The config, params, bridge listeners and render type travel inside the mediation slot as
        // string-keyed extra objects. The bidding config is added only when it is present.
        builder.setExtraObject("extra_key_ad_sdk_config", config);
        builder.setExtraObject("extra_key_ad_lorvevia_ad_param", adParam);
        builder.setExtraObject("extra_key_ad_lorvevia_ad_listneer", mgCustomerListener);
        builder.setExtraObject("extra_key_ad_lorvevia_ad_video_listener", mgVideoListener);
        builder.setExtraObject("extra_key_ad_native_render_type", "native_unified_render");
        if(biddingToConfig != null){
            builder.setExtraObject("extra_key_ad_wf_sdk_config", biddingToConfig);
        }
        // One ad per request. The width and height from adParam are in dp and are converted to
        // pixels with the loader's own context.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(positionId)
                .setAdCount(1)
                //广告容器宽高
                .setImageAcceptedSize(AdSdkUtils.dpToPx(context, width), AdSdkUtils.dpToPx(context, height))
                .setMediationAdSlot(builder.build())
                .build();
        // The timeout is armed before the query report and the request. Both SDK callbacks below
        // return early when cancelTimeout gives false, so a failure is not reported twice.
        scheduleTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                reportError(NativeUnifiedAdLoader.this, config, biddingToConfig, listener, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "4", "1", "2", config.getPlanId(), "unknow", config.getAds_id(), adParam.getScene());
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A false result leaves the outcome to the timeout path, which has already
                // reported.
                if(!cancelTimeout()){
                    return;
                }
                reportError(NativeUnifiedAdLoader.this, config, biddingToConfig, listener, code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if(!cancelTimeout()){
                    return;
                }
                AdLog.log("mg nativeUnified wf:list size:" + list.size());
                // A fresh list replaces any earlier ads, so event codes from a previous load no
                // longer resolve.
                NativeUnifiedAdLoader.this.nativeAds = new ArrayList<>();
                for (TTFeedAd ttFeedAd : list) {
                    AdLog.log("mg nativeUnified wf:item:" + (ttFeedAd.getMediaExtraInfo() == null ? null : ttFeedAd.getMediaExtraInfo().get("extra_key_adn_obj_code")));
                    NativeUnifiedAdLoader.this.nativeAds.add(new CsjNativeUnifiedAd(config, biddingToConfig, adParam, ttFeedAd, nativeListener));
                }
                // An empty SDK result counts as a failure with code -1, the same code the timeout
                // uses.
                if(NativeUnifiedAdLoader.this.nativeAds.size() == 0){
                    reportError(NativeUnifiedAdLoader.this, config, biddingToConfig, listener, -1, "list empty");
                }else{
                    AdLog.log("mg nativeUnified wf:onFeedAdLoad");

                    if(listener != null){
                        AdWaterfall waterfall = (AdWaterfall) listener;
                        List<LorveviaNativeUnifiedAd> ads = NativeUnifiedAdLoader.this.nativeAds;
                        //取第一个穿山甲广告的来源，取不到时视为瀑布流
                        String adnSource = "dd_waterfall";
                        if (ads != null) {
                            try {
                                for (LorveviaNativeUnifiedAd ad : ads) {
                                    if (ad instanceof CsjNativeUnifiedAd) {
                                        TTNativeAd feedAd = ((CsjNativeUnifiedAd) ad).feedAd;
                                        if (feedAd == null) {
                                            continue;
                                        }
                                        Map<String, Object> extraInfo = feedAd.getMediaExtraInfo();
                                        adnSource = extraInfo == null ? null : (String) extraInfo.get("extra_key_adn_source");
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // For a non-waterfall winner the loaded ads become the waterfall's
                        // cachedAds. When the waterfall source wins, this code does not touch
                        // cachedAds and reports a group view instead.
                        if(!"dd_waterfall".equals(adnSource)){
                            AdLog.log("mg native onBiddingSuccess:gm获胜");
                            waterfall.cachedAds = ads;
                        }else{
                            AdLog.log("mg native onBiddingSuccess:wf 获胜");
                            if(config != null){
                                String next_position_id = biddingToConfig != null ? biddingToConfig.getAds_id() : "mock1";
                                // The price is the bidding config's eCPM when one exists,
                                // otherwise this config's floor price. For example, with no
                                // bidding config and a floor of 2000.0 the price is "2000.0".
                                String price = biddingToConfig != null ? "" + biddingToConfig.getEcpm() : "" + config.getFloor_price();
                                String scene = "default";
                                if (waterfall.adParam != null) {
                                    scene = waterfall.adParam.getScene();
                                }
                                // Unlike reportError, the next position id also fills the sixth
                                // argument here.
                                AdSdkUtils.reportGroupView(config.getSessionId(), "", "", null, config.getPlanId(), next_position_id, config.getAds_id(), next_position_id, price, scene);
                            }
                        }
                        // Called on both branches, so every non-empty load ends in a delivery
                        // attempt.
                        waterfall.deliverCachedAds();
                    }
                }
            }
        });
    }

    /**
     * Linear search of the loader's ads for the CsjNativeUnifiedAd whose media extras hold the
     * given code under "extra_key_adn_obj_code"; it returns the first match. Ads without a feedAd
     * or an extras map are skipped. It returns null for a null list, an empty code, no match, or
     * any exception.
     */
    public static CsjNativeUnifiedAd findAdByCode(NativeUnifiedAdLoader loader, String mgAdCode){
        try{
            if(loader.nativeAds == null || TextUtils.isEmpty(mgAdCode)){
                return null;
            }
            for (LorveviaNativeUnifiedAd ad : loader.nativeAds) {
                if (ad instanceof CsjNativeUnifiedAd) {
                    CsjNativeUnifiedAd csjAd = (CsjNativeUnifiedAd) ad;
                    if (csjAd == null || csjAd.feedAd == null) {
                        continue;
                    }
                    Map<String, Object> map = csjAd.feedAd.getMediaExtraInfo();
                    if (map == null) {
                        continue;
                    }
                    String adCode = (String) map.get("extra_key_adn_obj_code");
                    if(mgAdCode.equals(adCode)){
                        return csjAd;
                    }
                }
            }
        }catch (Exception e){

        }
        return null;
    }


}
