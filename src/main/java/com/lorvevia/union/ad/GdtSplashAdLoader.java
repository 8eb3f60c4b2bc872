/*
 * Fetches a GDT splash ad as one step of a splash waterfall and shows it later on request. loadAd
 * creates the SDK SplashAD with the base class's request timeout and calls fetchAdOnly, so nothing
 * is displayed while loading. A successful load hands this loader to the SplashAdLoader session,
 * and failures go through reportLoadError. showAd then places the ad in the container, or fails
 * the step if any required piece is missing. Clicks, exposure and dismissal are passed to the
 * SplashAdListener, and clicks and exposure are also reported to the server.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdLoader extends BaseSplashAd {

    public GdtSplashAdLoader(Context context, AdSdkConfigModel primaryConfigModel, AdSdkConfigModel fallbackConfigModel, SplashAdCallback callback, LorveviaAdParam adParam, ViewGroup container, SplashAdListener adListener) {
        super(context, primaryConfigModel, null, callback, adParam, container, adListener);
    }

    /**
     * Set by loadAd and cleared by release; showAd treats null as a failure.
     */
    public volatile SplashAD splashAd;
    @Override
    public boolean canLoad() {
        // Loading is allowed only once the GDT SDK has been initialised.
        return GdtSdkInitializer.initialized;
    }

    @Override
    public void loadAd(AdSdkConfigModel configModel, AdSdkConfigModel fallbackConfigModel, LorveviaAdParam adParam, SplashAdCallback splashAdCallback) {
        String sdkVersion = "3";
        AdUtils.isValid(sdkVersion);
        // A missing ads id fails this step at once, without a fill report.
        if (TextUtils.isEmpty(configModel.getAds_id())) {
            if (splashAdCallback != null) {
                ((SplashAdLoader) splashAdCallback).onLoaderFail();
            }
            return;
        }
        String adsId = configModel.getAds_id();
        // The listener uses this call's config, callback and ad param, together with the
        // adListener field as it stands when each event fires.
        SplashADListener splashADListener = new SplashADListener() {

            @Override
            public void onNoAD(AdError adError) {
                String errorMsg = "";
                int errorCode = -1;
                if (adError != null) {
                    errorCode = adError.getErrorCode();
                    errorMsg = adError.getErrorMsg();
                }

                // A null error becomes code -1 with an empty message.
                reportLoadError(configModel, splashAdCallback, errorCode, errorMsg);
            }

            @Override
            public void onADPresent() {
            }


            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADClicked() {
                AdLog.log("");
                if (adListener != null) {
                    adListener.onAdClick();
                }
                if (configModel != null) {
                    String adRequestId = configModel.getSessionId();
                    String planId = configModel.getPlanId();
                    String adsId = configModel.getAds_id();
                    AdSdkUtils.reportClick(adRequestId, sdkVersion, "3", null, planId, adsId, "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }

            @Override
            public void onADDismissed() {
                AdLog.log("");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // The expiry timestamp is ignored. Success only reports back to the session, and
                // the ad is shown later through showAd.
                AdLog.log("");
                if (splashAdCallback != null) {
                    ((SplashAdLoader) splashAdCallback).onLoaderSuccess(configModel, GdtSplashAdLoader.this);
                }
            }

            @Override
            public void onADExposure() {
                AdLog.log("");
                if (adListener != null) {
                    adListener.onAdShow();
                }

                // The show count is raised even when configModel is null; only the view report
                // below needs the config.
                AdSdkUtils.incrementSplashShowCount(context, configModel);
                if (configModel != null) {
                    String adRequestId = configModel.getSessionId();
                    String planId = configModel.getPlanId();
                    String adsId = configModel.getAds_id();
                    AdSdkUtils.reportView(adRequestId, "", "", null, planId, adsId, "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }
        };

        // The long timeout is narrowed to int with intValue() before being passed to the SDK.
        int timeout = Long.valueOf(getRequestTimeout()).intValue();
        // The SplashAD must exist before fetchAdOnly; the query is reported between creating it
        // and fetching.
        splashAd = new SplashAD(context, adsId, splashADListener, timeout);
        AdSdkUtils.reportQuery(configModel.getSessionId(), sdkVersion, "3", null, configModel.getPlanId(), configModel.getAds_id(), "", new String[]{adParam.getScene()});
        splashAd.fetchAdOnly();
    }

    public final void reportLoadError(AdSdkConfigModel configModel, SplashAdCallback callback, int errorCode, String errorMsg) {
        // The log shows the prefixed code, while the server gets the raw code.
        int errCode = AdSdkUtils.concatToInt("11", errorCode);
        AdLog.log("gdt splash wf:onError-code:" + errCode + "-message:" + errorMsg);
        if (callback != null) {
            ((SplashAdLoader) callback).onLoaderFail();
        }

        if (configModel != null) {
            String adRequestId = configModel.getSessionId();
            String planId = configModel.getPlanId();
            String adsId = configModel.getAds_id();
            AdSdkUtils.reportFill(adRequestId, "3", "3", null, planId, adsId, "", "" + errorCode, errorMsg, new String[]{adParam != null ? adParam.getScene() : "default"});
        }
    }

    // 销毁时释放开屏广告对象
    @Override
    public void release() {
        AdLog.log("gdt splash wf:onDestroy");
        splashAd = null;
    }

    // 展示已加载的开屏广告，条件不满足时按加载失败处理
    @Override
    public void showAd() {
        // Every piece the display needs is checked. A missing piece, including an ad already
        // released, is handled as a load failure through the session.
        if (splashAd == null || container == null || primaryConfig == null || adListener == null
                || session == null) {
            reportLoadError(primaryConfig, session, -1, "");
            return;
        }

        ((SplashAdLoader) session).notifyAdLoaded();

        if (splashAd != null) {
            // The container is emptied first so the splash is its only content.
            container.removeAllViews();
            splashAd.showAd(container);
        }
    }
}
