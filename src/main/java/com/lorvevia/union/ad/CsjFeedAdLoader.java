/*
 * Loads CSJ feed ads as one step of an AdWaterfall. It builds an ad slot from the config's ad id
 * and the param's size and count, arms a timeout, reports the query and requests the ads. Timeout,
 * error and result all pass through cancelTimeout, so only the first one is acted on. Errors and
 * empty lists continue the waterfall and report a failed fill, while a non-empty list is wrapped
 * and handed to onSdkLoaded.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

import java.util.ArrayList;
import java.util.List;

public class CsjFeedAdLoader extends BaseNativeUnifiedAdLoader {

    public CsjFeedAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdListenerMarker callback, NativeUnifiedAdListener adListener) {
        // The backup config is not used; null is passed up instead.
        super(context, config, null, adParam, callback, adListener);
    }

    @Override
    public boolean isConfigValid() {
        // Loading is possible only after the CSJ helper has been initialized.
        return CsjSdkHelper.initialized;
    }

    @Override
    public void loadAd(final AdSdkConfigModel primaryConfig, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, final AdListenerMarker waterfall) {
        AdUtils.isValid("2");
        // A config without an ad id skips this source and lets the waterfall move on.
        if (TextUtils.isEmpty(primaryConfig.getAds_id())) {
            if (waterfall != null) {
                ((AdWaterfall)waterfall).continueWaterfall();
            }
            return;
        }

        String codeId = primaryConfig.getAds_id();
        int width = adParam.getWidth();
        int height = adParam.getHeight();
        int adCount = adParam.getAdCount();

        TTAdNative mTTAdNative = CsjSdkHelper.getAdManager().createAdNative(context);

        // Width and height are treated as dp and converted to pixels for the accepted image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(adCount)
                .setImageAcceptedSize(AdSdkUtils.dpToPx(context, width), AdSdkUtils.dpToPx(context, height))
                .build();

        // The timeout is armed before the request, so a slow SDK still ends in notifyError and the
        // waterfall continues.
        scheduleTimeout(primaryConfig.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(CsjFeedAdLoader.this, primaryConfig, waterfall, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(primaryConfig.getSessionId(), "4", "2", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", adParam.getScene());

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A false return means the timeout has already fired and reported, so this late
                // callback is ignored.
                if (!cancelTimeout()) {
                    return;
                }
                notifyError(CsjFeedAdLoader.this, primaryConfig, waterfall, code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (!cancelTimeout()) {
                    return;
                }
                // A null or empty list counts as a failed load.
                if (ads == null || ads.size() == 0) {
                    notifyError(CsjFeedAdLoader.this, primaryConfig, waterfall, -1, "list empty");
                    return;
                }
                AdLog.log("csj nativeUnified wf:" + "onNativeUnifiedAdLoad");
                ArrayList<LorveviaNativeUnifiedAd> list = new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    // Every returned ad is wrapped with this loader's config, params and
                    // nativeListener.
                    list.add(new NativeUnifiedAdWrapper(context, primaryConfig, adParam, ad, nativeListener));
                }

                if (waterfall != null) {
                    ((AdWaterfall)waterfall).onSdkLoaded(primaryConfig, list);
                }
            }
        });
    }

    public static void notifyError(CsjFeedAdLoader loader, AdSdkConfigModel primaryConfig, AdListenerMarker waterfall, int onError, String message) {
        // The logged code comes from concatToInt with the prefix "10" and the SDK code.
        AdLog.log("csj nativeUnified wf:onError-code:" + AdSdkUtils.concatToInt("10", onError) + "-message:" + message);

        if (waterfall != null) {
            ((AdWaterfall)waterfall).continueWaterfall();
        }
        // The fill report uses the scene from adParam, or "default" when there are no params.
        AdSdkUtils.reportFill(primaryConfig.getSessionId(), "4", "2", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "" + onError, message, loader.adParam != null ? loader.adParam.getScene() : "default");
    }
}
