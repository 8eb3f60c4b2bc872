/*
 * Loads one splash ad through the imported splash SDK, as a step of a SplashAdLoader session.
 * loadAd requests the ad and reports a query. Only a successful render counts as loaded. At that
 * point the ad is kept and the session is told this loader succeeded. Every load or render failure
 * goes through onLoadError, which fails the step and reports a fill with the error code. Later,
 * showAd attaches event callbacks that forward show, click and close to the listener and report
 * views and clicks, then puts the splash view into the container. release only drops the kept ad.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public class CsjWaterfallSplashAdLoader extends BaseSplashAd {
    /**
     * Set only on a successful render with a container present. showAd needs it.
     */
    public CSJSplashAd splashAd;
    
    /**
     * The priority config is accepted but not used. The superclass receives null as its second
     * config.
     */
    public CsjWaterfallSplashAdLoader(final Context context, final AdSdkConfigModel biddingConfig, final AdSdkConfigModel priorityConfig, final SplashAdCallback session, final LorveviaAdParam adParam, final ViewGroup container, final SplashAdListener adListener) {
        super(context, biddingConfig, null, session, adParam, container, adListener);
    }
    
    @Override
    public boolean canLoad() {
        // Loading is allowed only once the SDK helper has marked itself initialized.
        return CsjSdkHelper.initialized;
    }
    
    @Override
    public void loadAd(final AdSdkConfigModel biddingConfig, final AdSdkConfigModel priorityConfig, final LorveviaAdParam adParam, final SplashAdCallback session) {
        AdUtils.isValid("2");
        
        // An empty ad id fails the session step at once, with no request and no report.
        if (TextUtils.isEmpty(biddingConfig.getAds_id())) {
            if (session != null) {
                ((SplashAdLoader) session).onLoaderFail();
            }
            return;
        }
        
        final String adId = biddingConfig.getAds_id();
        // The same width and height serve as the image size as given and, converted from dp to px,
        // as the express view size.
        final int width = adParam.getWidth();
        final int height = adParam.getHeight();
        
        final TTAdManager adManager = CsjSdkHelper.getAdManager();
        final TTAdNative adNative = adManager.createAdNative(context);
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(AdSdkUtils.dpToPx(context, width), AdSdkUtils.dpToPx(context, height))
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
    
        // The query is reported before the request is sent, tagged with the session, plan, ad id
        // and scene.
        AdSdkUtils.reportQuery(biddingConfig.getSessionId(), "3", "2", null, biddingConfig.getPlanId(), biddingConfig.getAds_id(), "", new String[]{adParam.getScene()});
        // The request timeout is passed to the SDK as an int.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(final CSJSplashAd splashAd) {
            
            }
            
            @Override
            public void onSplashLoadFail(final CSJAdError error) {
                // A null error is reported as code -1 with an empty message.
                int ec = -1;
                String em = "";
                if (error != null) {
                    ec = error.getCode();
                    em = error.getMsg();
                }
                onLoadError(biddingConfig, session, ec, em);
            }
    
            // Success requires both a rendered ad and a container. If either is missing, the
            // render is treated as a load error with code -1.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                AdLog.log("");
                if (csjSplashAd != null && container != null) {
                    splashAd = csjSplashAd;
    
                    if (session != null) {
                        ((SplashAdLoader) session).onLoaderSuccess(biddingConfig, CsjWaterfallSplashAdLoader.this);
                    }
                    return;
                }
                onLoadError(biddingConfig, session, -1, "");
            }
            
            @Override
            public void onSplashRenderFail(final CSJSplashAd splashAd, final CSJAdError error) {
                int ec = -1;
                String em = "";
                if (error != null) {
                    ec = error.getCode();
                    em = error.getMsg();
                }
                onLoadError(biddingConfig, session, ec, em);
            }
        }, Long.valueOf(getRequestTimeout()).intValue());
    }
    
    /**
     * Logs the code combined with "10", fails the session step, and reports a fill carrying the
     * code as text. The scene falls back to "default" when adParam is null.
     */
    public final void onLoadError(final AdSdkConfigModel biddingConfig, final SplashAdCallback session, final int code, final String message) {
        AdLog.log("csj splash wf:onError-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + message);
        if (session != null) {
            ((SplashAdLoader) session).onLoaderFail();
        }
        if (biddingConfig != null) {
            // With a null config, only the session is told and no fill is reported.
            AdSdkUtils.reportFill(biddingConfig.getSessionId(), "3", "2", null, biddingConfig.getPlanId(), biddingConfig.getAds_id(), "", code + "", message, new String[]{adParam != null ? adParam.getScene() : "default"});
        }
    }
    
    @Override
    public void release() {
        AdLog.log("csj splash wf:onDestroy");
        // Only the reference is dropped. Nothing is called on the SDK object.
        splashAd = null;
    }
    
    @Override
    public void showAd() {
        // Showing requires the ad, container, primary config, listener and session together. If
        // any is null, the attempt ends as a load error with code -1.
        if (splashAd != null && container != null && primaryConfig != null && adListener != null && session != null) {
            ((SplashAdLoader) session).notifyAdLoaded();
            if (splashAd != null) {
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(final CSJSplashAd csjSplashAd) {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdShow();
                        }
                        // Each show event increments the splash show count for this config before
                        // the view is reported.
                        AdSdkUtils.incrementSplashShowCount(context, primaryConfig);
                        if (null != primaryConfig) {
                            AdSdkUtils.reportView(primaryConfig.getSessionId(), "", "", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                        }
                    }
                    
                    @Override
                    public void onSplashAdClick(final CSJSplashAd csjSplashAd) {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdClick();
                        }
                        if (primaryConfig != null) {
                            AdSdkUtils.reportClick(primaryConfig.getSessionId(), "3", "2", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                        }
                    }
                    
                    @Override
                    public void onSplashAdClose(final CSJSplashAd csjSplashAd, final int closeType) {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdClose();
                        }
                    }
                });
                // The container is emptied first, so the splash view is its only child.
                container.removeAllViews();
                splashAd.showSplashView(container);
            }
            return;
        }
        onLoadError(primaryConfig, session, -1, "");
    }
}
