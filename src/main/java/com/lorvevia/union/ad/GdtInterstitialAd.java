/*
 * Requests one interstitial from the com.qq.e SDK as a single step of a waterfall, passed in as
 * loadCallback and cast to WaterfallInterstitialAd. load() replaces any earlier ad, applies video
 * options, starts a timeout, reports the query and begins loading. A received ad or a no-ad error
 * is acted on only when cancelTimeout() returns true. A received ad is handed to the waterfall
 * through onBidResult. A failure or a timeout goes through reportFailure, which tells the
 * waterfall to continue and reports the failed fill. After a successful load, show() displays the
 * ad; exposure, click and close then reach the listener set by setInteractionListener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAd extends AbstractInterstitialAd {

    public UnifiedInterstitialAD interstitialAd;
    public InterstitialAdEventListener listener;
    /**
     * The fallbackConfig argument is not passed on; the superclass receives null in its place.
     */
    public GdtInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        super(context, config, null, adParam, loadCallback);
    }

    @Override
    public boolean isSdkReady() {
        // SDK readiness is read from a static flag on GdtSdkInitializer, not from this instance.
        return GdtSdkInitializer.initialized;
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            try {
                interstitialAd.show(activity);
                // Dropping the reference makes isReady() false, so each loaded ad is shown at most
                // once and another load() is needed.
                interstitialAd = null;
            }catch (Throwable e){
                if (listener != null){
                    listener.onVideoError();
                }
            }
        }
    }

    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        AdUtils.isValid("3");
        // With no ads id, no request or timeout is started; the waterfall simply moves on to its
        // next entry.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (loadCallback != null) {
                ((WaterfallInterstitialAd) loadCallback).continueLoading();
            }
            return;
        }
        String adsId = config.getAds_id();
        // An earlier ad is closed and destroyed before the field is overwritten, so repeated loads
        // leave only one live SDK object.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
        }
        // adParam.getContext() must be an Activity, otherwise the cast throws before anything is
        // requested.
        interstitialAd = new UnifiedInterstitialAD((Activity) adParam.getContext(), adsId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (cancelTimeout()) {
                    AdLog.log("gdt interstitial wf:onADReceive");
                    if (loadCallback != null) {
                        ((WaterfallInterstitialAd) loadCallback).onBidResult(config, GdtInterstitialAd.this);
                    }
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // With a null adError the code stays -1 and the message stays empty.
                int code = -1;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                String msg = "";
                if (adError != null) {
                    msg = adError.getErrorMsg();
                }
                if (cancelTimeout()) {
                    // Only the log line uses the value combined with "10"; reportFailure receives
                    // the raw SDK code as text.
                    AdLog.log("gdt interstitial wf:onError-code:" +
                            AdSdkUtils.concatToInt(
                                    "10",
                                    code) + "-message:" + msg);
                    reportFailure(GdtInterstitialAd.this, config, loadCallback, "" + code, msg);
                }
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {
                // A render failure is reported only to the interaction listener, not to the
                // waterfall.
                AdLog.log("gdt interstitial wf:onRenderFail");
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onADExposure() {
                AdLog.log("gdt intersitital wf:onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                // Each exposure counts toward the per-config interstitial show count and sends one
                // view report.
                AdSdkUtils.incrementInterstitialShowCount(context, config);
                if (config != null) {
                    AdSdkUtils.reportView(
                            config.getSessionId(),
                            "",
                            "",
                            null,
                            config.getPlanId(),
                            config.getAds_id(),
                            "",
                            "");
                }

            }

            @Override
            public void onADClicked() {
                AdLog.log("gdt interstitial wf:onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
                if (config != null) {
                    // adParam is dereferenced without a check here; load() has already required it
                    // to be non-null.
                    AdSdkUtils.reportClick(config.getSessionId(), "2", "3", null, config.getPlanId(), config.getAds_id(), "", "", adParam.getScene());
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADClosed() {
                AdLog.log("gdt interstitial wf:onAdClose");
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // When volume is off, both autoplay and the detail page are muted; autoplay is always
        // allowed.
        final VideoOption mOption = new VideoOption.Builder()
                .setAutoPlayMuted(!adParam.getVolumeOn())
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(!adParam.getVolumeOn())
                .build();
        interstitialAd.setVideoOption(mOption);
        // The timeout begins before loadAD(), so a callback that arrives during loading finds a
        // timeout to cancel.
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("gdt interstitial wf:timeout");
                // A timeout is reported with code "unknow" and message "timeout", and the
                // waterfall continues as on any other failure.
                reportFailure(GdtInterstitialAd.this, config, loadCallback,"unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "2", "3", null, config.getPlanId(), config.getAds_id(), "", adParam.getScene());
        interstitialAd.loadAD();

    }

    /**
     * Shared by the no-ad callback and the timeout: the waterfall continues first, then the failed
     * fill is reported, with the scene "default" when the ad has no adParam.
     */
    public static void reportFailure(GdtInterstitialAd abstractGdtInterstitialAd, AdSdkConfigModel config, AdMarker loadCallback, String code, String message) {
        if (loadCallback != null) {
            ((WaterfallInterstitialAd) loadCallback).continueLoading();
        }
        AdSdkUtils.reportFill(
                config.getSessionId(),
                "2",
                "3",
                null,
                config.getPlanId(),
                config.getAds_id(),
                "",
                code,
                message, abstractGdtInterstitialAd.adParam != null ? abstractGdtInterstitialAd.adParam.getScene() : "default");
    }

    @Override
    public void setInteractionListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        // Returns false when no ad is held, for example before load() or after show() or
        // destroy().
        return interstitialAd != null ? interstitialAd.isValid() : false;
    }

    @Override
    public void destroy() {
        AdLog.log("gdt interstitial wf:onDestroy");
        // Destroying and nulling makes a repeated destroy() a no-op.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
