/*
 * Loads Kuaishou feed ads for one waterfall step. doLoad builds a KsScene from the numeric ad id,
 * the width and the ad count, starts the base timeout, reports a query and requests the ads. SDK
 * callbacks proceed only when cancelTimeout() returns true. Loaded ads are wrapped as
 * KsFeedAdapter objects that share the express ad listener, then handed to the
 * NativeExpressAdLoader. SDK errors, empty lists and the timeout all go through notifyError, which
 * continues the waterfall and reports a failed fill.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手信息流广告加载器
 */
public class KsNativeExpressAdLoader extends BaseAdLoader {

    public KsNativeExpressAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam param, AdLoadCallback listener, NativeExpressAdListener adListener) {
        // The fallbackConfig argument is dropped; the base always receives null for it.
        super(context, config, null, param, listener, adListener);
    }

    @Override
    public boolean isAvailable() {
        // When this is false, the base constructor never calls doLoad and the listener is told to
        // continue.
        return KsSdkInitializer.ksInitialized;
    }

    @Override
    public void doLoad(final AdSdkConfigModel config, final AdSdkConfigModel fallbackConfig, final LorveviaAdParam param, final AdLoadCallback listener) {
        AdUtils.isValid("4");
        // With no ad id, no request is made and the waterfall continues at once.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((NativeExpressAdLoader) listener).continueLoading();
            }
            return;
        }
        String adTag = config.getAds_id();
        int widthPixels = param.getWidth();
        param.getHeight();
        int adCount = param.getAdCount();
        // A non-numeric ad id leaves the position id at 0, and the request still goes out with
        // that value.
        long posId = 0;
        try {
            posId = Long.parseLong(adTag);
        } catch (Exception e) {
        }
        KsScene scene = new KsScene.Builder(posId)
                .width(widthPixels)
                .adNum(adCount)
                .build();
        // The timer starts before the query report and the SDK call, so it covers the whole
        // request. A timeout reports code -1 and the message "timeout".
        loadWithTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(KsNativeExpressAdLoader.this, config, listener, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "5", "4", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (cancelTimeout()) {
                    notifyError(KsNativeExpressAdLoader.this, config, listener, code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> ksNativeAdList) {
                if (cancelTimeout()) {
                    // A null or empty list counts as a failure with code -1, not as a load.
                    if (ksNativeAdList == null || ksNativeAdList.size() == 0) {
                        notifyError(KsNativeExpressAdLoader.this, config, listener, -1, "list empty");
                        return;
                    }
                    AdLog.log("ks nativeexpress wf:onNativeExpressAdLoad");
                    List<LorveviaNativeExpressAd> cachedAds = new ArrayList<LorveviaNativeExpressAd>();
                    for (KsFeedAd ksNativeAd : ksNativeAdList) {
                        // Creates one wrapper per returned ad, and every wrapper gets the same
                        // config, param and adListener.
                        cachedAds.add(new KsFeedAdapter(context, config, param, ksNativeAd, adListener));
                    }
                    if (listener != null) {
                        ((NativeExpressAdLoader) listener).onAdsLoaded(config, cachedAds);
                    }
                }
            }
        });
    }

    public static void notifyError(KsNativeExpressAdLoader loader,
                                   final AdSdkConfigModel config, AdLoadCallback listener, int code, String msg) {
        // Called for SDK errors, empty lists and timeouts alike. Each case leads to
        // continueLoading and a fill report that carries the numeric code as a string, so -1
        // becomes "-1".
        AdLog.log("ks nativeexpress wf:onError-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
        if (listener != null) {
            ((NativeExpressAdLoader) listener).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "5", "4", null, config.getPlanId(), config.getAds_id(), "", String.valueOf(code), msg, loader.param != null ? loader.param.getScene() : "default");
    }
}
