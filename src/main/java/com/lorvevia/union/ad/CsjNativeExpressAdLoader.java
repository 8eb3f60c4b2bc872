/*
 * Loads CSJ native express ads for a NativeExpressAdLoader chain. It builds an express slot from
 * the config's ad id and the param's dp size and count, arms a timeout through loadWithTimeout,
 * reports the query and requests the ads. Each outcome first calls cancelTimeout, so only the
 * first of timeout, error or result counts. Failures and empty lists call continueLoading and
 * report a failed fill, while a non-empty list is wrapped and passed to onAdsLoaded.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class CsjNativeExpressAdLoader extends BaseAdLoader {

    public CsjNativeExpressAdLoader(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadCallback loadCallback, NativeExpressAdListener adListener) {
        // The backup config is not used; null is passed up instead.
        super(context, config, null, adParam, loadCallback, adListener);
    }

    @Override
    public boolean isAvailable() {
        // Available only once the CSJ helper has been initialized.
        return CsjSdkHelper.initialized;
    }

    @Override
    public void doLoad(final AdSdkConfigModel primaryConfig, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, final AdLoadCallback callback) {
        AdUtils.isValid("2");
        // Without an ad id the chain continues at once and no request is made.
        if (TextUtils.isEmpty(primaryConfig.getAds_id())) {
            if (callback != null) {
                ((NativeExpressAdLoader)callback).continueLoading();
            }
            return;
        }

        final String codeId = primaryConfig.getAds_id();
        int width = adParam.getWidth();
        int height = adParam.getHeight();
        int adCount = adParam.getAdCount();

        TTAdNative mTTAdNative = CsjSdkHelper.getAdManager().createAdNative(context);
        // Sizes are given in dp and converted to pixels as the accepted express view size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(adCount)
                .setExpressViewAcceptedSize(AdSdkUtils.dpToPx(context, width), AdSdkUtils.dpToPx(context, height))
                .build();

        // If the timer expires first, notifyError continues the chain and later SDK callbacks are
        // ignored.
        loadWithTimeout(primaryConfig.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                notifyError(CsjNativeExpressAdLoader.this, primaryConfig, callback, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(primaryConfig.getSessionId(), "5", "2", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", adParam.getScene());

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A false return means the timeout has already been handled, so this error is
                // dropped.
                if (!cancelTimeout()) {
                    return;
                }
                notifyError(CsjNativeExpressAdLoader.this, primaryConfig, callback, code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (!cancelTimeout()) {
                    return;
                }
                // A null or empty list is reported as a failure with code -1.
                if (ads == null || ads.size() == 0) {
                    notifyError(CsjNativeExpressAdLoader.this, primaryConfig, callback, -1, "list empty");
                    return;
                }

                AdLog.log("csj nativeexpress wf:onNativeExpressAdLoad");
                ArrayList<LorveviaNativeExpressAd> list = new ArrayList<>();
                for (TTNativeExpressAd ad : ads) {
                    // Each ad is wrapped with the caller's adListener so its events reach that
                    // listener.
                    list.add(new NativeExpressAdWrapper(context, primaryConfig, adParam, ad, adListener));
                }

                if (callback != null) {
                    ((NativeExpressAdLoader)callback).onAdsLoaded(primaryConfig, list);
                }
            }
        });

    }

    public static void notifyError(CsjNativeExpressAdLoader loader, AdSdkConfigModel primaryConfig, AdLoadCallback callback, int onError, String message) {
        // The logged code comes from concatToInt with the prefix "10" and the SDK code.
        AdLog.log("csj nativeexpress wf:onError-code:" + AdSdkUtils.concatToInt("10", onError) + "-message:" + message);
        if (callback != null) {
            ((NativeExpressAdLoader)callback).continueLoading();
        }
        // Fill failures use the scene from param, or "default" when there are no params.
        AdSdkUtils.reportFill(primaryConfig.getSessionId(), "5", "2", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "" + onError, message, loader.param != null ? loader.param.getScene() : "default");
    }
}
