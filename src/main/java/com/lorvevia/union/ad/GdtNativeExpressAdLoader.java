/*
 * Loads template feed ads from the imported SDK as one waterfall step. The step is driven by a
 * NativeExpressAdLoader. doLoad arms a timeout, reports a query and requests param.getAdCount()
 * ads. A load result is handled only while cancelTimeout returns true. Loaded views are wrapped
 * and remembered in a map. Later SDK events, which pass only the view, are routed through that map
 * to the wrapper's listener, and shows and clicks are also counted or reported. Every failure path
 * goes through notifyError, which moves the waterfall on and reports a fill.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广点通模板信息流广告加载器: each GDT view is wrapped once, and its events go to the wrapper's
 * listener.
 */
public class GdtNativeExpressAdLoader extends BaseAdLoader {
    /**
     * Entries are added on load and never removed here. An event for an unknown view reaches the
     * listener with null.
     */
    private final Map<NativeExpressADView, GdtNativeExpressAdWrapper> wrappers = new HashMap<>();

    public GdtNativeExpressAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam param, AdLoadCallback listener, NativeExpressAdListener adListener) {
        // The fallback config is not forwarded. The superclass gets null.
        super(context, config, null, param, listener, adListener);
    }

    @Override
    public boolean isAvailable() {
        // Loading is possible only after the SDK initializer has set its flag.
        return GdtSdkInitializer.initialized;
    }

    @Override
    public void doLoad(final AdSdkConfigModel config, final AdSdkConfigModel fallbackConfig, final LorveviaAdParam param, final AdLoadCallback listener) {
        AdUtils.isValid("3");
        // With no ad id, the waterfall continues at once, without a request or report.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((NativeExpressAdLoader) listener).continueLoading();
            }
            return;
        }
        // The timeout is armed before the request. If it fires first, the step fails with message
        // "timeout".
        loadWithTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(GdtNativeExpressAdLoader.this, config, listener, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "5", "3", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        NativeExpressAD expressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), config.getAds_id(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // The no-ad result counts only when cancelTimeout returns true. A null error
                // becomes code -1 with an empty message.
                if (cancelTimeout()) {
                    notifyError(GdtNativeExpressAdLoader.this, config, listener,
                            adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "");
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (cancelTimeout()) {
                    // A null or empty list is treated as an error, so the waterfall moves on
                    // instead of reporting success.
                    if (list == null || list.size() == 0) {
                        notifyError(GdtNativeExpressAdLoader.this, config, listener, -1, "list empty");
                        return;
                    }
                    AdLog.log("gdt nativeexpress wf:onADLoaded");
                    List<LorveviaNativeExpressAd> ads = new ArrayList<LorveviaNativeExpressAd>();
                    for (NativeExpressADView view : list) {
                        // Each view gets its own wrapper, all sharing the same ad listener. The
                        // map lets the render and show events below find the wrapper.
                        GdtNativeExpressAdWrapper wrapper = new GdtNativeExpressAdWrapper(view, adListener);
                        wrappers.put(view, wrapper);
                        ads.add(wrapper);
                    }
                    // All wrappers from one response are handed over together with the config that
                    // produced them.
                    if (listener != null) {
                        ((NativeExpressAdLoader) listener).onAdsLoaded(config, ads);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                AdLog.log("gdt nativeexpress wf:onRenderFail");
                if (adListener != null) {
                    adListener.onRenderFail(wrappers.get(view));
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                AdLog.log("gdt nativeexpress wf:onRenderSuccess");
                if (adListener != null) {
                    adListener.onRenderSuccess(wrappers.get(view));
                }
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                AdLog.log("gdt nativeexpress wf:onAdShow");
                if (adListener != null) {
                    adListener.onAdShow(wrappers.get(view));
                }
                // The show count is incremented for this config on every exposure, then the view
                // is reported.
                AdSdkUtils.incrementNativeExpressShowCount(context, config);
                AdSdkUtils.reportView(config.getSessionId(), "5", "3", null, config.getPlanId(), config.getAds_id(), "", "", param.getScene());
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                AdLog.log("gdt nativeexpress wf:onAdClick");
                if (adListener != null) {
                    adListener.onAdClicked(wrappers.get(view));
                }
                // Clicks are reported after the listener is told, whether or not a listener
                // exists.
                AdSdkUtils.reportClick(config.getSessionId(), "5", "3", null, config.getPlanId(), config.getAds_id(), "", "", param.getScene());
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
            }
        });
        // Starts the request for the number of ads asked for in the param.
        expressAD.loadAD(param.getAdCount());
    }

    /**
     * Static so the SDK and timeout callbacks can share it. It logs the code combined with "11",
     * continues the waterfall, and reports a fill with the code as text. The scene falls back to
     * "default" when the loader's param is null.
     */
    public static void notifyError(GdtNativeExpressAdLoader loader, AdSdkConfigModel config, AdLoadCallback listener, int code, String msg) {
        AdLog.log("gdt nativeexpress wf:onError-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
        if (listener != null) {
            ((NativeExpressAdLoader) listener).continueLoading();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "5", "3", null, config.getPlanId(), config.getAds_id(), "", String.valueOf(code), msg, loader.param != null ? loader.param.getScene() : "default");
    }
}
