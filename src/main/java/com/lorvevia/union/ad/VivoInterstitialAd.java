/*
 * Wraps one interstitial placement of the vivo unified ad SDK for the interstitial waterfall that
 * the AdMarker listener, cast to WaterfallInterstitialAd, represents. load builds the ad with a
 * back-link label holding the app name, attaches ad and media listeners, starts a local timeout,
 * reports a query and calls loadAd. onAdReady and onAdFailed act only when cancelTimeout() returns
 * true. A ready ad is passed to the waterfall through onBidResult; a failure or the timeout runs
 * reportFailure, which calls continueLoading and reports the failed fill. Show, click, close and
 * video events are forwarded to the listener set by setInteractionListener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class VivoInterstitialAd extends AbstractInterstitialAd {

    /**
     * Built in load and set to null by destroy; isReady only checks that it exists.
     */
    public UnifiedVivoInterstitialAd vivoInterstitialAd;
    /**
     * Set through setInteractionListener; callbacks skip forwarding while it is null.
     */
    public InterstitialAdEventListener eventListener;

    public VivoInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdMarker listener) {
        super(context, config, null, param, listener);
    }

    @Override
    public boolean isSdkReady() {
        // SDK readiness comes from a static flag in AdSdkUtils, not from this ad.
        return AdSdkUtils.vivoInitialized;
    }

    @Override
    public void show(Activity activity) {
        // Because isReady only checks for null, show calls showAd once load has built the object,
        // whether or not onAdReady has fired.
        if (!isReady()) return;
        vivoInterstitialAd.showAd();
    }

    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdMarker listener) {
        AdUtils.isValid("6");
        // An empty ad id skips this source by asking the waterfall to continue loading; nothing is
        // requested or reported.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((WaterfallInterstitialAd) listener).continueLoading();
            }
            return;
        }
        AdParams.Builder builder = new AdParams.Builder(config.getAds_id());
        String title = AdSdkUtils.getAppName();
        // The back-link label carries the app name with an empty first argument.
        builder.setBackUrlInfo(new BackUrlInfo("", title));
        AdParams adParams = builder.build();
        // The SDK needs an Activity, so the Context in param is cast; a param whose context is not
        // an Activity throws ClassCastException here.
        vivoInterstitialAd = new UnifiedVivoInterstitialAd((Activity) param.getContext(),
                adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Only when cancelTimeout() returns true is this wrapper offered to the waterfall
                // through onBidResult.
                if (cancelTimeout()) {
                    AdLog.log("vivo interstitial wf:onInterstitialVideoAdLoad");
                    if (listener != null) {
                        ((WaterfallInterstitialAd) listener).onBidResult(config, VivoInterstitialAd.this);
                    }
                }
            }

            @Override
            public void onAdShow() {
                AdLog.log("vivo interstitial wf:onAdShow");
                if (null != eventListener) {
                    eventListener.onAdShow();
                }
                // A show is counted on onAdShow; the view report that follows passes no scene.
                AdSdkUtils.incrementInterstitialShowCount(VivoInterstitialAd.this.context, config);
                if (config != null) {
                    AdSdkUtils.reportView(config.getSessionId(), "",
                            "",
                            null, config.getPlanId(),
                            config.getAds_id(), "", "");
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                if (cancelTimeout()) {
                    // A null error becomes code -1 and an empty message, so the failure is still
                    // reported.
                    int code = vivoAdError != null ? vivoAdError.getCode() : -1;
                    String msg = vivoAdError != null ? vivoAdError.getMsg() : "";
                    // The code is reported as text, so 402 becomes "402".
                    AdLog.log("vivo interstitial wf:onerror-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + msg);
                    reportFailure(VivoInterstitialAd.this, config, listener, code + "", msg);
                }
            }

            @Override
            public void onAdClose() {
                AdLog.log("vivo interstitial wf:onAdClose");
                if (null != eventListener) {
                    eventListener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                AdLog.log("vivo interstitial wf:onAdClick");
                if (null != eventListener) {
                    eventListener.onAdClick();
                }
                if (config != null) {
                    AdSdkUtils.reportClick(config.getSessionId(), "2",
                            "6",
                            null, config.getPlanId(),
                            config.getAds_id(), "", "", param.getScene());
                }
            }
        });

        // Video progress comes through a separate MediaListener; only completion and error are
        // forwarded.
        vivoInterstitialAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoCompletion() {
                AdLog.log("vivo interstitial wf:onVideoCompletion");
                if (null != eventListener) {
                    eventListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                AdLog.log("vivo interstitial wf:onVideoError");
                if (null != eventListener) {
                    eventListener.onVideoError();
                }
            }

            @Override
            public void onVideoCached() {

            }
        });
        // The local timeout starts before loadAd; when it expires the source fails with code
        // "unknow" and message "timeout".
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("vivo interstitial wf:timeout");
                reportFailure(VivoInterstitialAd.this, config, listener, "unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(),
                "2",
                "6",
                null, config.getPlanId(),
                config.getAds_id(), "", param.getScene());
        // The object was assigned just above, so this check passes and loadAd always runs.
        if (vivoInterstitialAd != null) {
            vivoInterstitialAd.loadAd();
        }
    }

    @Override
    public void setInteractionListener(InterstitialAdEventListener eventListener) {
        // Replaces any earlier listener.
        this.eventListener = eventListener;
    }

    @Override
    public boolean isReady() {
        return vivoInterstitialAd != null;
    }

    @Override
    public void destroy() {
        AdLog.log("vivo interstitial wf:onDestroy");
        // Only drops the reference; the SDK object receives no destroy call here, and show becomes
        // a no-op.
        vivoInterstitialAd = null;
    }

    /**
     * Failure path for SDK errors and the timeout. It tells the waterfall to continue loading,
     * then reports the fill failure; the scene falls back to "default" when the ad has no param.
     */
    public static void reportFailure(VivoInterstitialAd ad, AdSdkConfigModel config, AdMarker marker, String code, String message) {
        if (null != marker) {
            ((WaterfallInterstitialAd)marker).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "2", "6",
                null, config.getPlanId(),
                config.getAds_id(), "", code, message, ad.adParam != null? ad.adParam.getScene() : "default");
    }

}
