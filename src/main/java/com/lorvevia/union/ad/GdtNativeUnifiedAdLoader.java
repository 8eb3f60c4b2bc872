/*
 * Loads self-rendered native ads from the GDT SDK as one step of a waterfall. loadAd skips
 * straight to the next step when the config has no ads id. Otherwise it arms a timeout, reports
 * the query and asks the SDK for param.getAdCount() ads. A non-empty result is wrapped ad by ad
 * and handed to the waterfall. The timeout, an empty result and an SDK failure all end through
 * notifyError, which moves the waterfall on and reports a fill failure. Every use of the listener
 * casts it to AdWaterfall, so it must be one.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通自渲染广告加载器
 */
public class GdtNativeUnifiedAdLoader extends BaseNativeUnifiedAdLoader {

    public GdtNativeUnifiedAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam param, AdListenerMarker listener, NativeUnifiedAdListener nativeListener) {
        super(context, config, null, param, listener, nativeListener);
    }

    @Override
    public boolean isConfigValid() {
        // Readiness depends only on the GDT SDK having been initialised, not on the contents of
        // any config.
        return GdtSdkInitializer.initialized;
    }

    @Override
    public void loadAd(final AdSdkConfigModel config, final AdSdkConfigModel fallbackConfig, final LorveviaAdParam param, final AdListenerMarker listener) {
        AdUtils.isValid("3");
        // A missing ads id is not reported as a fill failure; the waterfall simply continues.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((AdWaterfall) listener).continueWaterfall();
            }
            return;
        }
        // The timeout is armed before the request, so a silent SDK still ends this step; on expiry
        // it reports code -1 with the message timeout.
        scheduleTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(GdtNativeUnifiedAdLoader.this, config, listener, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "4", "3", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, config.getAds_id(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Each SDK callback acts only when cancelTimeout() returns true. A result that
                // arrives after that guard has gone false is dropped rather than reported a second
                // time.
                if (cancelTimeout()) {
                    // A null or empty list counts as a failure, not as a successful load of zero
                    // ads.
                    if (list == null || list.size() == 0) {
                        notifyError(GdtNativeUnifiedAdLoader.this, config, listener, -1, "list empty");
                        return;
                    }
                    AdLog.log("gdt nativeUnified wf:onADLoaded");
                    List<LorveviaNativeUnifiedAd> ads = new ArrayList<LorveviaNativeUnifiedAd>();
                    // One wrapper is made per returned ad, and all of them share the same config,
                    // param and native listener.
                    for (NativeUnifiedADData data : list) {
                        ads.add(new GdtNativeUnifiedAdWrapper(config, param, data, nativeListener));
                    }
                    if (listener != null) {
                        ((AdWaterfall) listener).onSdkLoaded(config, ads);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (cancelTimeout()) {
                    // A null AdError is reported as code -1 with an empty message.
                    notifyError(GdtNativeUnifiedAdLoader.this, config, listener,
                            adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "");
                }
            }
        });
        nativeUnifiedAD.loadData(param.getAdCount());
    }

    /**
     * Logs the code after combining it with the prefix through AdSdkUtils.concatToInt. It then
     * moves the waterfall on and reports a fill failure with the raw code. The scene falls back to
     * default when the loader has no ad param.
     */
    public static void notifyError(GdtNativeUnifiedAdLoader loader, AdSdkConfigModel config, AdListenerMarker listener, int code, String msg) {
        AdLog.log("gdt nativeUnified wf:onError-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
        if (listener != null) {
            ((AdWaterfall) listener).continueWaterfall();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "4", "3", null, config.getPlanId(), config.getAds_id(), "", String.valueOf(code), msg, loader.adParam != null ? loader.adParam.getScene() : "default");
    }
}
