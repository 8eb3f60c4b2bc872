/*
 * Interstitial adapter that loads a full-screen video ad through the TT ad SDK for a waterfall
 * loader. load builds an AdSlot from the config's ad id, arms the base-class timeout and reports
 * the query. Whichever of the timeout, onError or onFullScreenVideoAdLoad first clears the timer
 * decides the result: either this ad goes to WaterfallInterstitialAd.onBidResult, or a fill
 * failure is reported and the loader continues. After loading, the caller attaches listeners with
 * setInteractionListener and then calls show. Both need isReady, which turns false after one show
 * or once the SDK's expiration time has passed.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

public class CsjInterstitialAd extends AbstractInterstitialAd {
    public TTFullScreenVideoAd fullScreenAd;
    public boolean shown;

    public CsjInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        // The backupConfig argument is not passed on; the base class receives null.
        super(context, config, null, adParam, loadCallback);
    }

    @Override
    public boolean isSdkReady() {
        // The static flag on CsjSdkHelper is what tryLoad checks before calling load.
        return CsjSdkHelper.initialized;
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            // Marking the ad shown and dropping the reference lets it play once; afterwards
            // isReady is false and setInteractionListener does nothing.
            shown = true;
            fullScreenAd.showFullScreenVideoAd(activity);
            fullScreenAd = null;
        }
    }

    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        AdUtils.isValid("2");
        // An empty ad id skips the request entirely and moves the loader on, without a query or
        // fill report.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (loadCallback != null) {
                ((WaterfallInterstitialAd) loadCallback).continueLoading();
            }

            return;
        }
        String adCode = config.getAds_id();
        TTAdNative ttAdNative = CsjSdkHelper.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // The timer is armed before the request, so a reply finds it pending and cancelTimeout
        // returns true.
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("csj interstitial wf:timeout");
                reportLoadFailed(CsjInterstitialAd.this, config, loadCallback, "unknow", "timeout");
            }
        });

        AdSdkUtils.reportQuery(config.getSessionId(), "2", "2", null, config.getPlanId(), config.getAds_id(), "", adParam.getScene());
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // This acts only while the timer is pending; after a timeout the loader has
                // already moved on. The logged code is joined from "10" and the SDK code by
                // AdSdkUtils.concatToInt.
                if (cancelTimeout()) {
                    AdLog.log("csj interstitial wf:onError-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + message);
                    reportLoadFailed(CsjInterstitialAd.this, config, loadCallback, code + "", message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // A load that arrives after the timeout is discarded, so fullScreenAd stays null
                // and isReady stays false.
                if (cancelTimeout()) {
                    AdLog.log("csj interstitial wf:onFullScreenVideoAdLoad");
                    fullScreenAd = ttFullScreenVideoAd;

                    if (loadCallback != null) {
                        ((WaterfallInterstitialAd) loadCallback).onBidResult(config, CsjInterstitialAd.this);
                    }
                }
            }

            // Cache notifications are not used; readiness depends only on the loaded object and
            // its expiration time.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /**
     * Shared failure path for the timeout and onError. The loader is told to continue before the
     * fill report is sent, and the report uses scene "default" when adParam is null.
     */
    public static void reportLoadFailed(CsjInterstitialAd ad, AdSdkConfigModel config, AdMarker loadCallback, String code, String message) {
        if (loadCallback != null) {
            ((WaterfallInterstitialAd) loadCallback).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "2", "2", null,
                config.getPlanId(), config.getAds_id(), "", code, message, ad.adParam != null ? ad.adParam.getScene() : "default");
    }

    @Override
    public void setInteractionListener(InterstitialAdEventListener interactionListener) {
        // Does nothing unless the ad is loaded, unexpired and unshown, so it must run before show
        // clears fullScreenAd.
        if (isReady()) {
            // The local copy is what the listener reports against when events fire later.
            AdSdkConfigModel config = this.config;
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdLog.log("csj intersitital wf:onAdShow");
                    if (interactionListener != null) {
                        interactionListener.onAdShow();
                    }

                    // The show count is incremented even when config is null; only the view report
                    // is guarded.
                    AdSdkUtils.incrementInterstitialShowCount(context, config);
                    if (config != null) {
                        AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(),
                                config.getAds_id(), "", "", adParam != null ? adParam.getScene() : "default");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    AdLog.log("csj interstitial wf:onAdClick");
                    if (interactionListener != null) {
                        interactionListener.onAdClick();
                    }

                    if (config != null) {
                        AdSdkUtils.reportClick(config.getSessionId(), "2", "2", null,
                                config.getPlanId(), config.getAds_id(), "", "", adParam != null ? adParam.getScene() : "default");
                    }
                }

                // Close, completion and skip events are only logged and forwarded; nothing is
                // reported for them.
                @Override
                public void onAdClose() {
                    AdLog.log("csj interstitial wf:onAdClose");
                    if (interactionListener != null) {
                        interactionListener.onAdClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    AdLog.log("csj interstitial wf:onVideoComplete");
                    if (interactionListener != null) {
                        interactionListener.onVideoComplete();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AdLog.log("csj interstitial wf:onSkippedVideo");
                    if (interactionListener != null) {
                        interactionListener.onSkippedVideo();
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        // A shown ad never becomes ready again, whatever its expiration.
        if (shown) {
            return false;
        }

        // With no loaded ad the expiration is 0, so the result is false. An ad expiring at time T
        // is ready up to and including T.
        long expirationTimestamp = fullScreenAd != null ? fullScreenAd.getExpirationTimestamp() : 0;
        return System.currentTimeMillis() <= expirationTimestamp;
    }

    @Override
    public void destroy() {
        // Dropping the reference makes isReady false and setInteractionListener a no-op.
        AdLog.log("csj interstitial wf:onDestroy");
        fullScreenAd = null;
    }
}
