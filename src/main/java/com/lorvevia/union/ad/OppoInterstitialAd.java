/*
 * Loads and shows an OPPO interstitial ad as one step of an interstitial waterfall. load builds
 * the SDK ad for the activity in the ad param, sets its listener, arms a timeout, reports the
 * query and starts loading. Readiness goes to the WaterfallInterstitialAd as a bid result.
 * Failures and timeouts go through reportFailure, which moves the waterfall on and reports a fill
 * failure. Show, click and close events reach the listener set through setInteractionListener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

/**
 * OPPO 插屏广告
 */
public class OppoInterstitialAd extends AbstractInterstitialAd {
    /**
     * Null until load and again after destroy; isReady and show depend on it.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAdEventListener listener;

    public OppoInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        super(context, config, null, adParam, loadCallback);
    }

    @Override
    public boolean isSdkReady() {
        // Readiness is the OPPO SDK init flag kept in AdSdkUtils.
        return AdSdkUtils.oppoInitialized;
    }

    @Override
    public void load(final AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, final LorveviaAdParam adParam, final AdMarker loadCallback) {
        AdUtils.isValid("7");
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (loadCallback != null) {
                ((WaterfallInterstitialAd) loadCallback).continueLoading();
            }
            return;
        }
        // The ad param's context must be an Activity, or this cast throws.
        interstitialAd = new InterstitialAd((Activity) adParam.getContext(), config.getAds_id());
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Readiness counts only when cancelTimeout() returns true, so a ready callback
                // arriving after that guard has gone false is dropped.
                if (cancelTimeout()) {
                    AdLog.log("oppo interstitial wf:onAdReady");
                    if (loadCallback != null) {
                        ((WaterfallInterstitialAd) loadCallback).onBidResult(config, OppoInterstitialAd.this);
                    }
                }
            }

            @Override
            public void onAdShow() {
                AdLog.log("oppo interstitial wf:onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                AdSdkUtils.incrementInterstitialShowCount(context, config);
                AdSdkUtils.reportView(config.getSessionId(), "2", "7", null, config.getPlanId(), config.getAds_id(), "", "", adParam.getScene());
            }

            @Override
            public void onAdFailed(String msg) {
                // A failure that carries only a message is treated as code -1.
                onAdFailed(-1, msg);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                if (cancelTimeout()) {
                    // The log shows the code after combining it with the prefix, while the server
                    // report gets the raw code as a string.
                    AdLog.log("oppo interstitial wf:onError-code:" + AdSdkUtils.concatToInt("15", code) + "-message:" + msg);
                    reportFailure(OppoInterstitialAd.this, config, loadCallback, "" + code, msg);
                }
            }

            @Override
            public void onAdClick() {
                AdLog.log("oppo interstitial wf:onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
                AdSdkUtils.reportClick(config.getSessionId(), "2", "7", null, config.getPlanId(), config.getAds_id(), "", "", adParam.getScene());
            }

            @Override
            public void onAdClose() {
                AdLog.log("oppo interstitial wf:onAdClose");
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // Armed after the listener is set and before loading starts. On expiry it reports code
        // unknow with the message timeout.
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("oppo interstitial wf:timeout");
                reportFailure(OppoInterstitialAd.this, config, loadCallback, "unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "2", "7", null, config.getPlanId(), config.getAds_id(), "", adParam.getScene());
        interstitialAd.loadAd();
    }

    public static void reportFailure(OppoInterstitialAd ad, AdSdkConfigModel config, AdMarker loadCallback, String code, String message) {
        // The waterfall moves on first, and then the fill failure is reported. The scene falls
        // back to default when the ad has no param.
        if (loadCallback != null) {
            ((WaterfallInterstitialAd) loadCallback).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "2", "7", null, config.getPlanId(), config.getAds_id(), "", code, message, ad.adParam != null ? ad.adParam.getScene() : "default");
    }

    @Override
    public void show(Activity activity) {
        // Does nothing when the ad is not loaded or was destroyed; the activity argument is not
        // used.
        if (isReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void setInteractionListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        AdLog.log("oppo interstitial wf:onDestroy");
        if (interstitialAd != null) {
            // The SDK ad is destroyed once and then dropped, so later isReady calls return false.
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
    }
}
