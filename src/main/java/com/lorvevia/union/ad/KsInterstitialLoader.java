/*
 * Loads and shows a single Kuaishou interstitial ad as one step of an interstitial waterfall. load
 * builds a scene from the config's ad id, starts a timeout, sends a query report and asks
 * KsAdSDK's load manager for an ad. The outcome goes to the callback cast to
 * WaterfallInterstitialAd: onBidResult on success, continueLoading on an empty id, an empty list,
 * an SDK error or the timeout. The SDK callbacks proceed only when cancelTimeout() returns true.
 * Once loaded, setInteractionListener must be called before show, because show sets shown and
 * makes isReady false for good.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

import java.util.List;

public class KsInterstitialLoader extends AbstractInterstitialAd {
    /**
     * First ad of the loaded list. It is null until a load succeeds and again after destroy.
     */
    public KsInterstitialAd ksInterstitial;
    /**
     * Set by show, so isReady turns false and the same ad cannot be shown or wired again.
     */
    public boolean shown;

    /**
     * The nativeConfig argument is ignored, and null is passed to the superclass in its place.
     */
    public KsInterstitialLoader(Context context, AdSdkConfigModel cachedConfig, AdSdkConfigModel nativeConfig, LorveviaAdParam param, AdMarker callback) {
        super(context, cachedConfig, null, param, callback);
    }

    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel nativeConfig, LorveviaAdParam param, final AdMarker callback) {
        AdUtils.isValid("4");
        // A missing ad id skips this network at once: no timer starts, nothing is reported and the
        // waterfall continues.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (callback != null) {
                ((WaterfallInterstitialAd) callback).continueLoading();
            }
            return;
        }
        // An id that does not parse as a long is logged and left at 0, so the scene is still built
        // and the request still goes out with id 0.
        long interstitialId = 0L;
        try {
            interstitialId = Long.parseLong(config.getAds_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        KsScene.Builder builder = new KsScene.Builder(interstitialId);
        KsScene scene = builder.build();
        // On timeout, the result is reported as a fill with code "unknow" and message "timeout",
        // which also continues the waterfall.
        this.startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("ks interstitial wf:timeout");
                KsInterstitialLoader.reportResult(KsInterstitialLoader.this, config, callback, "unknow", "timeout");
            }
        });
        // The query report goes out before the SDK request and carries the scene from param, so
        // param must not be null here.
        AdSdkUtils.reportQuery(config.getSessionId(), "2", "4", null, config.getPlanId(), config.getAds_id(), "", new String[]{param.getScene()});
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            /**
             * 广告加载成功回调
             */
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                // Work continues only when cancelTimeout() returns true; otherwise the loaded list
                // is discarded.
                if(!cancelTimeout()) {
                    return;
                }
                AdLog.log("ks interstitial wf:onInterstitialAdLoad");
                // A null or empty list continues the waterfall without a fill report, unlike the
                // error and timeout paths.
                if (list == null || list.isEmpty()) {
                    if (callback != null)
                        ((WaterfallInterstitialAd) callback).continueLoading();
                    return;
                }
                // Only the first ad is kept; any further entries are ignored.
                ksInterstitial = list.get(0);
                if (callback != null) {
                    ((WaterfallInterstitialAd) callback).onBidResult(config, KsInterstitialLoader.this);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (cancelTimeout()) {
                    // The log line joins "12" with the SDK code through concatToInt, while the
                    // fill report receives the raw code as text.
                    AdLog.log("ks interstitial wf:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                    KsInterstitialLoader.reportResult(KsInterstitialLoader.this, config, callback, code + "", msg);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {

            }
        });
    }

    /**
     * 广告上报
     */
    public static void reportResult(KsInterstitialLoader loader, AdSdkConfigModel config, AdMarker callback, String code, String msg) {
        // Shared by the timeout and error paths. It sends the fill report, using "default" as the
        // scene when the loader has no adParam, then continues the waterfall.
        AdSdkUtils.reportFill(config.getSessionId(), "2", "4", null, config.getPlanId(), config.getAds_id(), "", code, msg, loader.adParam == null ? "default" : loader.adParam.getScene());
        if (callback != null) {
            ((WaterfallInterstitialAd) callback).continueLoading();
        }
    }

    @Override
    public boolean isSdkReady() {
        // SDK readiness is read from KsSdkInitializer's flag rather than queried from KsAdSDK.
        return KsSdkInitializer.ksInitialized;
    }

    @Override
    public boolean isReady() {
        if (shown) {
            return false;
        }
        return ksInterstitial != null;
    }

    @Override
    public void setInteractionListener(final InterstitialAdEventListener listener) {
        // Listeners are attached only while a loaded, unshown ad exists. Calling this before a
        // successful load or after show leaves the ad without callbacks.
        if (isReady()) {
            final AdSdkConfigModel config = this.config;
            ksInterstitial.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                /**
                 * 广告展示
                 */
                public void onAdShow() {
                    AdLog.log("ks interstitial wf:onAdShow");
                    if(listener != null) {
                        listener.onAdShow();
                    }
                    // The interstitial show count for this config is incremented on every show,
                    // before the view report.
                    AdSdkUtils.incrementInterstitialShowCount(context, config);
                    if (config != null) {
                        // The view report passes empty strings where the query, fill and click
                        // reports pass "2" and "4".
                        AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "", adParam == null ? "default" : adParam.getScene());
                    }
                }

                /**
                 * 广告被点击
                 */
                public void onAdClicked() {
                    AdLog.log("ks interstitial wf:onAdClick");
                    if(listener != null) {
                        listener.onAdClick();
                    }

                    //点击上报
                    if (config != null) {
                        AdSdkUtils.reportClick(config.getSessionId(), "2", "4", null, config.getPlanId(), config.getAds_id(), "", "", adParam == null ? "default" : adParam.getScene());
                    }
                }

                /**
                 * 广告关闭
                 */
                public void onAdClosed() {
                }

                // Closing reaches the listener only through onPageDismiss; onAdClosed above does
                // nothing.
                @Override
                public void onPageDismiss() {
                    AdLog.log("ks interstitial wf:onAdClose");
                    if(listener != null) {
                        listener.onAdClose();
                    }
                }

                /**
                 * 视频播放完毕
                 */
                public void onVideoPlayEnd() {
                    AdLog.log("ks interstitial wf:onVideoComplete");

                    if(listener != null) {
                        listener.onVideoComplete();
                    }
                }

                /**
                 * 视频播放失败
                 */
                public void onVideoPlayError(int extra, int extraCode) {
                    AdLog.log("ks interstitial wf:onVideoError");
                    if(listener != null) {
                        listener.onVideoError();
                    }
                }

                /**
                 * 视频开始播放
                 */
                public void onVideoPlayStart() {
                }

                /**
                 * 跳过视频播放
                 */
                public void onSkippedAd() {
                    AdLog.log("ks interstitial wf:onSkippedVideo");
                    if (listener != null) {
                        listener.onSkippedVideo();
                    }
                }
            });
        }
    }

    @Override
    public void show(Activity act) {
        // Does nothing if the ad is missing or was already shown.
        if (this.isReady()) {
            this.shown = true;
            // Sound is on only when adParam exists and getVolumeOn() is true; otherwise it is off.
            KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(this.adParam != null && this.adParam.getVolumeOn()).build();
            this.ksInterstitial.showInterstitialAd(act, playConfig);
        }
    }

    @Override
    public void destroy() {
        AdLog.log("ks interstitial wf:onDestroy");
        // Only drops the reference, which also makes isReady false. No SDK release method is
        // called.
        this.ksInterstitial = null;
    }
}
