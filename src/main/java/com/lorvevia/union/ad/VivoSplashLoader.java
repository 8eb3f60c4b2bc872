/*
 * Loads a vivo splash ad and places its view into a container as one step of a splash waterfall.
 * loadAd builds the request parameters and creates the SDK ad with a listener, then sends a query
 * report and starts the load. onAdReady keeps the view and reports success to the session, cast to
 * SplashAdLoader. showAd then notifies the session and puts the view in the container. Every
 * failure, whether from the SDK, a missing view or an incomplete state at show time, goes through
 * reportError, which tells the session to move on and sends a fill report.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class VivoSplashLoader extends BaseSplashAd {
    public UnifiedVivoSplashAd splashAd;
    /**
     * View handed over by onAdReady. showAd needs it, together with splashAd, to display anything.
     */
    public View splashView;

    public VivoSplashLoader(Context context, AdSdkConfigModel cachedConfig, AdSdkConfigModel nativeConfig,
                            SplashAdCallback session, LorveviaAdParam param, ViewGroup container, SplashAdListener listener) {
        // The nativeConfig argument is ignored, and null is passed to the superclass in its place.
        super(context, cachedConfig, null, session, param, container, listener);
    }

    @Override
    public boolean canLoad() {
        // Whether loading is possible is read from AdSdkUtils' vivo initialization flag.
        return AdSdkUtils.vivoInitialized;
    }

    @Override
    public void loadAd(AdSdkConfigModel config, AdSdkConfigModel nativeConfig, LorveviaAdParam param, SplashAdCallback session) {
        AdUtils.isValid("6");
        // A missing ad id fails at once through onLoaderFail, without a query or fill report.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if(session != null ) {
                ((SplashAdLoader) session).onLoaderFail();
            }
            return;
        }
        String positionId = config.getAds_id();
        // The base class request timeout, a long, is narrowed with intValue for the vivo fetch
        // timeout.
        int timeout = Long.valueOf(getRequestTimeout()).intValue();
        // The parameters carry the position id, the fetch timeout, back-url info built from an
        // empty string and the app name, and splash orientation 1.
        final AdParams params = new AdParams.Builder(positionId)
                .setFetchTimeout(timeout)
                .setBackUrlInfo(new BackUrlInfo("", AdSdkUtils.getAppName()))
                .setSplashOrientation(1)
                .build();

        // param.getContext() must be an Activity, or the cast throws before any request is made.
        splashAd = new UnifiedVivoSplashAd((Activity) param.getContext(), new UnifiedVivoSplashAdListener() {

            @Override
            public void onAdFailed(@NonNull VivoAdError error) {
                // A null error is reported as code -1 with an empty message.
                int code = -1;
                String msg = "";
                if(error != null) {
                    code = error.getCode();
                    msg = error.getMsg();
                }
                reportError(config, session, code, msg);
            }

            @Override
            public void onAdReady(@NonNull View view) {
                AdLog.log("vivo splash wf:onADLoaded");
                // Success needs both a live splashAd and a non-null view; otherwise the load
                // counts as a failure with code -1.
                if (splashAd != null && view != null) {
                    splashView = view;
                    if (session != null) {
                        ((SplashAdLoader) session).onLoaderSuccess(config, VivoSplashLoader.this);
                    }
                } else {
                    reportError(config, session, -1, "");
                }

            }

            //广告被点击
            @Override
            public void onAdClick() {
                AdLog.log("vivo splash wf:onAdClick");
                if(adListener != null) {
                    adListener.onAdClick();
                }
                // Click and show reports use the base class primaryConfig rather than the config
                // captured for this load.
                if (primaryConfig != null) {
                    AdSdkUtils.reportClick(primaryConfig.getSessionId(), "3", "6", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "", adParam == null ? "default" : adParam.getScene());
                }
            }

            @Override
            public void onAdSkip() {
                // Both a skip and the end of the display time reach the listener as onAdClose.
                AdLog.log("vivo splash wf:onAdClose");
                if(adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdTimeOver() {
                AdLog.log("vivo splash wf:onAdClose");
                if(adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                AdLog.log("vivo splash wf:onAdShow");
                if(adListener != null) {
                    adListener.onAdShow();
                }
                // The splash show count for primaryConfig is incremented on every show, before the
                // view report.
                AdSdkUtils.incrementSplashShowCount(context, primaryConfig);
                if (primaryConfig != null) {
                    AdSdkUtils.reportView(primaryConfig.getSessionId(), "", "", null, primaryConfig.getPlanId(), primaryConfig.getAds_id(), "", "", adParam == null ? "default" : adParam.getScene());
                }
            }

        }, params);

        // The query report is sent before loadAd, so every request is counted even if the SDK
        // fails at once.
        AdSdkUtils.reportQuery(config.getSessionId(), "3", "6", null, config.getPlanId(), config.getAds_id(), "", new String[]{param.getScene()});
        splashAd.loadAd();
    }

    public final void reportError(AdSdkConfigModel model, SplashAdCallback session, int code, String msg) {
        // The log line joins "14" with the code through concatToInt. The session is told to move
        // on before the fill report, which is sent only when a config is given.
        AdLog.log("vivo splash wf:onError-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + msg);
        if(session != null) {
            ((SplashAdLoader) session).onLoaderFail();
        }
        if(model != null) {
            AdSdkUtils.reportFill(model.getSessionId(), "3", "6", null, model.getPlanId(), model.getAds_id(), "", code + "", msg, adParam == null ? "default" : adParam.getScene());
        }
    }

    @Override
    public void showAd() {
        // Every field must be set; if any is missing, showing is treated as a failure with code
        // -1. The session is told the ad loaded before the view is added.
        if (splashAd != null && splashView != null && container != null && primaryConfig != null && adListener != null && session != null) {
            ((SplashAdLoader) session).notifyAdLoaded();
            if (splashAd != null) {
                // Removes any existing children so the splash view is the only one in the
                // container.
                container.removeAllViews();
                container.addView(splashView);
            }
        } else {
            reportError(primaryConfig, session, -1, "");
        }
    }

    @Override
    public void release() {
        AdLog.log("vivo splash wf:onDestroy");
        if(splashAd != null) {
            // Setting splashAd to null after destroy makes a repeated release do nothing and makes
            // a later showAd take the failure path.
            splashAd.destroy();
            splashAd = null;
        }
    }
}
