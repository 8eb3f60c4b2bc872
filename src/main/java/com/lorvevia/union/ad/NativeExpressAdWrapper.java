/*
 * Adapts a feed express ad from the ad SDK to the LorveviaNativeExpressAd interface. render
 * installs an interaction listener on the SDK ad and then starts rendering. The SDK's click, show
 * and render callbacks are passed on to the wrapper's listener, and clicks and shows are also
 * reported through AdSdkUtils using the session, plan and ads IDs from the config. Each show also
 * increments the stored native express show count. After destroy, render reports failure and
 * getNativeExpressView returns null.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

public class NativeExpressAdWrapper implements LorveviaNativeExpressAd {

    public Context context;
    public AdSdkConfigModel adConfig;
    public LorveviaAdParam adParam;
    public TTNativeExpressAd expressAd;
    public NativeExpressAdListener listener;

    public NativeExpressAdWrapper(Context context, AdSdkConfigModel adConfig, LorveviaAdParam adParam,  TTNativeExpressAd expressAd, NativeExpressAdListener listener) {
        this.context = context;
        this.adConfig = adConfig;
        this.adParam = adParam;
        this.expressAd = expressAd;
        this.listener = listener;
    }

    @Override
    public void render() {
        if (expressAd != null) {
            // The listener must be installed before render() below, so that callbacks triggered by
            // this render reach it.
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    AdLog.log("csj nativeexpress wf:onAdClicked");
                    if (listener != null) {
                        listener.onAdClicked(NativeExpressAdWrapper.this);
                    }

                    if (adConfig != null) {
                        String sessionID = adConfig.getSessionId();
                        String planId = adConfig.getPlanId();
                        String adsId = adConfig.getAds_id();
                        // When there is no ad param, the scene is reported as "default".
                        String scene = adParam != null ? adParam.getScene() : "default";
                        AdSdkUtils.reportClick(sessionID, "5", "2", null, planId, adsId, "", "", scene);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    AdLog.log("csj nativeexpress wf:onAdShow");

                    if (listener != null) {
                        listener.onAdShow(NativeExpressAdWrapper.this);
                    }
                    // Runs even when adConfig is null, unlike the reporting block after it.
                    AdSdkUtils.incrementNativeExpressShowCount(context, adConfig);

                    if (adConfig != null) {
                        String sessionID = adConfig.getSessionId();
                        String planId = adConfig.getPlanId();
                        String adsId = adConfig.getAds_id();
                        String scene = adParam != null ? adParam.getScene() : "default";
                        AdSdkUtils.reportView(sessionID, "", "", null, planId, adsId, "", "", scene);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    AdLog.log("csj nativeexpress wf:onRenderFail");
                    if (listener != null) {
                        listener.onRenderFail(NativeExpressAdWrapper.this);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    AdLog.log("csj nativeexpress wf:onRenderSuccess");
                    if (listener != null) {
                        listener.onRenderSuccess(NativeExpressAdWrapper.this);
                    }
                }
            });

            AdLog.log("csj nativeexpress wf:开始 render");
            expressAd.render();
        } else {
            // A destroyed or never-supplied ad fails synchronously inside render, not through an
            // SDK callback.
            AdLog.log("csj nativeexpress wf:onRenderFail");
            if (listener != null) {
                listener.onRenderFail(this);
            }
        }
    }

    @Override
    public View getNativeExpressView() {
        if (expressAd != null) {
            return expressAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void destroy() {
        try {
            if (expressAd != null) {
                expressAd.destroy();
                // Clearing the field makes later destroy calls do nothing. If the SDK's destroy
                // throws, the exception is discarded and the field stays set.
                expressAd = null;
            }
        } catch (Exception e) {
        }
    }
}
