/*
 * Wraps an already loaded openadsdk TTFeedAd so it can be used through the LorveviaNativeExpressAd
 * interface. render() attaches a render listener and starts rendering. If the feed ad is gone, it
 * reports a render failure straight away. The listener passes click, show, render success and
 * render failure to the NativeExpressAdListener. On click and show it also reads the slot id and
 * eCPM from the mediation manager and sends them in reports built from config and adParam.
 * destroy() releases the feed ad; after that getNativeExpressView() returns null and render()
 * fails.
 */
package com.lorvevia.union.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

public class TtNativeExpressAd implements LorveviaNativeExpressAd{

    public AdSdkConfigModel config;
    /**
     * Used only to pick the other ads id in the group view report sent on show.
     */
    public AdSdkConfigModel fallbackConfig;
    public LorveviaAdParam adParam;
    public TTFeedAd ttFeedAd;
    public NativeExpressAdListener listener;

    public TtNativeExpressAd(AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, TTFeedAd ttFeedAd, NativeExpressAdListener listener) {
        this.config = config;
        this.fallbackConfig = fallbackConfig;
        this.adParam = adParam;
        this.ttFeedAd = ttFeedAd;
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Exceptions from the SDK's destroy are swallowed; the field is cleared only after
        // destroy() returns normally.
        try {
            AdLog.log("mg nativeexpress:destroy");
            TTNativeAd ad = this.ttFeedAd;
            if (ad != null) {
                ad.destroy();
                this.ttFeedAd = null;
            }
        } catch (Exception ignored) {}
    }


    @Override
    public View getNativeExpressView() {
        // Returns null once destroy() has cleared the feed ad.
        if (this.ttFeedAd != null) {
            return this.ttFeedAd.getAdView();
        }
        return null;
    }

    @Override
    public void render() {
        if (this.ttFeedAd != null) {
            this.ttFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                @Override
                public void onAdClick() {
                    AdLog.log("mg nativeexpress:onAdClick");
                    if (listener != null) {
                        listener.onAdClicked(TtNativeExpressAd.this);
                    }
                    String slot = null;
                    String ecpm = null;
                    // Each link is checked because mediation data may be absent; slot and ecpm
                    // then stay null and are still passed to the report.
                    if (ttFeedAd != null &&
                            ttFeedAd.getMediationManager() != null &&
                            ttFeedAd.getMediationManager().getShowEcpm() != null) {
                        slot = ttFeedAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = ttFeedAd.getMediationManager().getShowEcpm().getEcpm();
                    }
                    if (config != null) {
                        // Without adParam the scene is reported as "default"; without config no
                        // click report is sent at all.
                        AdSdkUtils.reportClick(config.getSessionId(), "5", "1", "2", config.getPlanId(), slot, config.getAds_id(), ecpm, (adParam != null)?adParam.getScene():"default");
                    }
                }

                @Override
                public void onAdShow() {
                    AdLog.log("mg nativeexpress:onAdShow");
                    if (listener != null) {
                        listener.onAdShow(TtNativeExpressAd.this);
                    }

                    String slot = null;
                    String ecpm = null;
                    if (ttFeedAd != null &&
                            ttFeedAd.getMediationManager() != null &&
                            ttFeedAd.getMediationManager().getShowEcpm() != null) {
                        slot = ttFeedAd.getMediationManager().getShowEcpm().getSlotId();
                        ecpm = ttFeedAd.getMediationManager().getShowEcpm().getEcpm();
                    }

                    // The eCPM is read from the mediation manager at show time, so it can be null
                    // if that data is missing.
                    AdLog.log("mg nativeexpress bidding ecpm:" + ecpm);
                    if (config != null) {
                        AdSdkUtils.reportView(config.getSessionId(), "", "", "", config.getPlanId(), slot, config.getAds_id(), ecpm, (adParam != null)?adParam.getScene():"default");
                        // When no fallback config exists, "mock1" is reported as the other ads id.
                        String otherId = (fallbackConfig == null) ? "mock1" : fallbackConfig.getAds_id();
                        // A show produces two reports: a plain view and a group view that also
                        // carries the other ads id.
                        AdSdkUtils.reportGroupView(config.getSessionId(), "", "", "", config.getPlanId(), slot, config.getAds_id(), otherId, ecpm, (adParam != null)?adParam.getScene():"default");

                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    AdLog.log("mg nativeexpress:onRenderFail");
                    if (listener != null) {
                        listener.onRenderFail(TtNativeExpressAd.this);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                    AdLog.log("mg nativeexpress:onRenderSuccess");
                    if (listener != null) {
                        listener.onRenderSuccess(TtNativeExpressAd.this);
                    }
                }
            });
            AdLog.log("mg nativeexpress:开始 render");
            // The outcome arrives later through onRenderSuccess or onRenderFail on the listener
            // set just above.
            this.ttFeedAd.render();
        } else if (listener != null) {
            listener.onRenderFail(this);
        }
    }
}
