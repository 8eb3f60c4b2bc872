/*
 * Loads one Baidu express interstitial as a waterfall step. load checks the ad id, registers SDK
 * listeners, starts the request timeout, reports a query and then requests the ad. The SDK's load
 * and error callbacks act only when cancelTimeout() returns true. A successful load goes to the
 * waterfall's onBidResult; errors and the timeout go to notifyError, which moves the waterfall on
 * and reports the fill result. After loading, show, isReady and destroy manage the single ad, and
 * click, exposure, video error and close events are forwarded to the interaction listener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

/**
 * 百度插屏广告加载器
 */
public class BaiduInterstitialAdLoader extends AbstractInterstitialAd {

    /**
     * Created afresh on each load and set to null by destroy.
     */
    public ExpressInterstitialAd ad;
    /**
     * Set through setInteractionListener and possibly null, so each forward checks it first.
     */
    public InterstitialAdEventListener adEventListener;
    /**
     * Set by show; from then on isReady returns false even if the SDK still reports the ad as
     * ready.
     */
    public boolean shown;

    public BaiduInterstitialAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, AdMarker listener) {
        // The fallbackConfig argument is not passed on; super always receives null for it.
        super(context, config, null, adParam, listener);
    }

    @Override
    public boolean isSdkReady() {
        return BaiduAdInitializer.initialized;
    }

    @Override
    public void load(final AdSdkConfigModel config, final AdSdkConfigModel fallbackConfig, final LorveviaAdParam param, final AdMarker listener) {
        AdUtils.isValid("5");
        // With no ad id, no request is made and the waterfall moves straight to its next source.
        // The listener must be a WaterfallInterstitialAd, because of the cast.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((WaterfallInterstitialAd) listener).continueLoading();
            }
            return;
        }
        String posId = config.getAds_id();
        ad = new ExpressInterstitialAd(context, posId);
        ad.setLoadListener(new ExpressInterstitialListener() {
            @Override
            public void onNoAd(int code, String message) {
                // Reports the error only if cancelTimeout() returns true; otherwise the callback
                // does nothing.
                if (cancelTimeout()) {
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    AdLog.log("bd interstitial wf:onerror-code:" + AdSdkUtils.concatToInt("13", code) + "-message:" + message);
                    notifyError(BaiduInterstitialAdLoader.this, config, listener, String.valueOf(code), message);
                }
            }


            @Override
            public void onAdCacheSuccess() {
            }


            @Override
            public void onVideoDownloadFailed() {
                AdLog.log("bd interstitial wf:onVideoError");
                if (adEventListener != null) {
                    adEventListener.onVideoError();
                }
            }


            @Override
            public void onAdCacheFailed() {
            }


            @Override
            public void onVideoDownloadSuccess() {
            }


            @Override
            public void onLpClosed() {
            }


            @Override
            public void onAdClick() {
                AdLog.log("bd interstitial wf:onAdClick");
                if (adEventListener != null) {
                    adEventListener.onAdClick();
                }
                if (config != null) {
                    // A click is reported only when config is present. The report reads the scene
                    // from param, so param must not be null here.
                    AdSdkUtils.reportClick(config.getSessionId(), "2", "5", null, config.getPlanId(), config.getAds_id(), "", "", param.getScene());
                }
            }

            @Override
            public void onAdFailed(int code, String message) {
                // Handled exactly like onNoAd: an error is reported only if cancelTimeout()
                // returns true.
                if (cancelTimeout()) {
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    AdLog.log("bd interstitial wf:onerror-code:" + AdSdkUtils.concatToInt("13", code) + "-message:" + message);
                    notifyError(BaiduInterstitialAdLoader.this, config, listener, String.valueOf(code), message);
                }
            }

            @Override
            public void onADExposed() {
                AdLog.log("bd interstitial wf:onAdShow");
                if (adEventListener != null) {
                    adEventListener.onAdShow();
                }
                // An exposure both increments the interstitial show count and, when config is
                // present, reports a view.
                AdSdkUtils.incrementInterstitialShowCount(context, config);
                if (config != null) {
                    AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "");
                }
            }

            @Override
            public void onADLoaded() {
                if (cancelTimeout()) {
                    AdLog.log("bd interstitial wf:onInterstitialVideoAdLoad");
                    if (listener != null) {
                        ((WaterfallInterstitialAd) listener).onBidResult(config, BaiduInterstitialAdLoader.this);
                    }
                }
            }

            @Override
            public void onADExposureFailed() {
            }

            @Override
            public void onAdClose() {
                AdLog.log("bd interstitial wf:onAdClose");
                if (adEventListener != null) {
                    adEventListener.onAdClose();
                }
            }
        }); // 设置loadlistener监听
        ad.setDialogFrame(false);
        // The timer starts before the query report and the load call, so it covers the whole
        // request. A timeout reports the code "unknow" and the message "timeout".
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("bd interstitial wf:timeout");
                notifyError(BaiduInterstitialAdLoader.this, config, listener, "unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "2", "5", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        ad.load();
    }

    public static void notifyError(BaiduInterstitialAdLoader loader,
                                   final AdSdkConfigModel config, AdMarker listener, String code, String msg) {
        // The waterfall is told to continue before the failed fill is reported. The scene falls
        // back to "default" when the loader has no adParam.
        if (listener != null) {
            ((WaterfallInterstitialAd) listener).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "2", "5", null, config.getPlanId(), config.getAds_id(), "", code, msg, loader.adParam != null ? loader.adParam.getScene() : "default");
    }

    @Override
    public void show(Activity activity) {
        // Does nothing unless the ad is loaded and has not been shown yet.
        if (isReady()) {
            shown = true;
            ad.show(activity);
        }
    }

    @Override
    public void setInteractionListener(InterstitialAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public boolean isReady() {
        // Once shown, the loader never reports ready again, so each loaded ad can be shown at most
        // once.
        if (shown) {
            return false;
        }
        return ad != null && ad.isReady();
    }

    @Override
    public void destroy() {
        AdLog.log("bd interstitial wf:onDestroy");
        if (ad != null) {
            ad.destroy();
            // Setting the ad to null after destroying it makes isReady return false and makes a
            // repeat destroy a no-op.
            ad = null;
        }
    }
}
