/*
 * Loads Kuaishou self-rendered native ads for one waterfall step. loadAd builds a KsScene from the
 * numeric ad id, the width and the ad count, schedules a timeout, reports a query and calls
 * loadNativeAd. SDK callbacks proceed only when cancelTimeout() returns true. Loaded ads are
 * wrapped as KsNativeAdWrapper objects that share the native listener, then passed to the
 * AdWaterfall's onSdkLoaded. SDK errors, empty lists and the timeout all go through notifyError,
 * which continues the waterfall and reports a failed fill.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手自渲染广告加载器
 */
public class KsNativeUnifiedAdLoader extends BaseNativeUnifiedAdLoader {

    public KsNativeUnifiedAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam param, AdListenerMarker listener, NativeUnifiedAdListener nativeListener) {
        // The fallbackConfig argument is dropped; super always receives null for it.
        super(context, config, null, param, listener, nativeListener);
    }

    @Override
    public boolean isConfigValid() {
        // Readiness here depends only on the Kuaishou SDK initialization flag.
        return KsSdkInitializer.ksInitialized;
    }

    @Override
    public void loadAd(final AdSdkConfigModel config, final AdSdkConfigModel fallbackConfig, final LorveviaAdParam param, final AdListenerMarker listener) {
        AdUtils.isValid("4");
        // With no ad id, no request is made and the waterfall continues at once. The listener must
        // be an AdWaterfall, because of the cast.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((AdWaterfall) listener).continueWaterfall();
            }
            return;
        }
        String adTag = config.getAds_id();
        int widthPixels = param.getWidth();
        param.getHeight();
        int adCount = param.getAdCount();
        // A non-numeric ad id leaves the position id at 0, and the request is still sent with that
        // value.
        long posId = 0;
        try {
            posId = Long.parseLong(adTag);
        } catch (Exception e) {
        }
        KsScene scene = new KsScene.Builder(posId)
                .width(widthPixels)
                .adNum(adCount)
                .build();
        // The timeout is scheduled before the query report and the SDK call. On expiry it reports
        // code -1 with the message "timeout".
        scheduleTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(KsNativeUnifiedAdLoader.this, config, listener, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "4", "4", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

            @Override
            public void onError(int code, String msg) {
                if (cancelTimeout()) {
                    notifyError(KsNativeUnifiedAdLoader.this, config, listener, code, msg);
                }
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> ksNativeAdList) {
                if (cancelTimeout()) {
                    // A null or empty list is reported as a failure with code -1 instead of being
                    // passed on as a load.
                    if (ksNativeAdList == null || ksNativeAdList.size() == 0) {
                        notifyError(KsNativeUnifiedAdLoader.this, config, listener, -1, "list empty");
                        return;
                    }
                    AdLog.log("ks nativeUnified wf:onNativeUnifiedAdLoad");
                    List<LorveviaNativeUnifiedAd> cachedAds = new ArrayList<LorveviaNativeUnifiedAd>();
                    for (KsNativeAd ksNativeAd : ksNativeAdList) {
                        // Wraps each returned native ad, and every wrapper shares the same config,
                        // param and nativeListener.
                        cachedAds.add(new KsNativeAdWrapper(context, config, param, ksNativeAd, nativeListener));
                    }
                    if (listener != null) {
                        ((AdWaterfall) listener).onSdkLoaded(config, cachedAds);
                    }
                }
            }
        });
    }

    public static void notifyError(KsNativeUnifiedAdLoader loader,
                                   final AdSdkConfigModel config, AdListenerMarker listener, int code, String msg) {
        // Shared by SDK errors, empty lists and the timeout. Each case continues the waterfall
        // first, then reports the fill failure with the code as a string. The scene falls back to
        // "default" when the loader has no adParam.
        AdLog.log("ks nativeUnified wf:onError-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
        if (listener != null) {
            ((AdWaterfall) listener).continueWaterfall();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "4", "4", null, config.getPlanId(), config.getAds_id(), "", String.valueOf(code), msg, loader.adParam != null ? loader.adParam.getScene() : "default");
    }
}
