/*
 * Wraps the Kuaishou splash SDK behind the BaseSplashAd contract, with a countdown that races the
 * SDK load. loadAd validates the ad id, parses it as a numeric position id, starts a timeout
 * timer, reports a query and requests a splash ad. The SDK's error and load callbacks, and the
 * timer, all pass through cancelTimeout() or notifyFailure, which report a fill result and signal
 * the SplashAdLoader session. showAd builds the SDK view with an interaction listener, relays
 * show, click, close and skip events, and puts the view into the container.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public class KsSplashAdapter extends BaseSplashAd {
    public KsSplashScreenAd ksSplashAd;

    public KsSplashAdapter(Context context, AdSdkConfigModel config, AdSdkConfigModel subconfig,
                           SplashAdCallback session, LorveviaAdParam param, ViewGroup adContainer,
                           SplashAdListener adListener) {
        // The subconfig argument is not forwarded; the base class always receives null.
        super(context, config, null, session, param, adContainer, adListener);
    }

    @Override
    public boolean canLoad() {
        // Loading is allowed only after the Kuaishou initializer has set its static flag.
        return KsSdkInitializer.ksInitialized;
    }

    @Override
    public void loadAd(final AdSdkConfigModel config, AdSdkConfigModel subconfig, LorveviaAdParam param, SplashAdCallback session) {
        AdUtils.isValid("4");
        // An empty ad id ends the load at once through the loader's failure callback, without a
        // fill report.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (session != null) {
                ((SplashAdLoader) session).onLoaderFail();
            }
            return;
        }
        String adsId = config.getAds_id();
        // An id that does not parse as a long leaves posId at 0, and the request still goes out.
        // For example, "abc" is sent as position 0.
        long posId = 0l;
        try {
            posId = Long.parseLong(adsId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A non-positive timeout falls back to 2000 ms. For example, 0 or -5 both become 2000.
            long timeout = getRequestTimeout();
            if (timeout <= 0L) {
                timeout = 2000L;
            }
            // Any timer left from an earlier load is cancelled before a new one replaces
            // countDownTimer.
            cancelTimeout();
            TimeoutCallback callback = new TimeoutCallback() {
                @Override
                public void onTimeout() {
                    KsSplashAdapter.this.onTimeout(config, session);
                }
            };
            // Ticks every 1000 ms; when the timer finishes, onTimeout reports a failure.
            countDownTimer = new AdCountdownTimer(this, timeout, 1000L, callback);
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sessionIdStr = config.getSessionId();
        AdSdkUtils.reportQuery(sessionIdStr, "3", "4", null, config.getPlanId(), config.getAds_id(), "", param.getScene());
        KsScene scene = new KsScene.Builder(posId).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The error is acted on only when cancelTimeout() returns true, the same gate the
                // load callback uses.
                if (KsSplashAdapter.this.cancelTimeout()) {
                    AdLog.log("ks splash wf:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
                    String errCode = "" + code;
                    KsSplashAdapter.this.notifyFailure(config, session, errCode, msg, false);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ad) {
                AdLog.log("ks splash wf:onADLoaded");
                // The SDK may pass a null ad. It is stored as given, and showAd then takes its
                // failure branch.
                boolean valid = KsSplashAdapter.this.cancelTimeout();
                if (valid) {
                    ksSplashAd = ad;
                    if (session != null) {
                        ((SplashAdLoader) session).onLoaderSuccess(config, KsSplashAdapter.this);
                    }
                }
            }
        });
    }

    /**
     * A timeout is reported as a load failure with code "unknow" and message "timeout".
     */
    private void onTimeout(AdSdkConfigModel config, SplashAdCallback session) {
        AdLog.log("ks splash wf:timeout");
        String errCode = "unknow";
        String errMsg = "timeout";
        notifyFailure(config, session, errCode, errMsg, false);
    }


    /**
     * Reports the fill result first, then signals the loader. Failures during showing (isExposured
     * true) go to notifyFailure with code 9; failures during loading go to onLoaderFail. config is
     * read without a null check.
     */
    public final void notifyFailure(AdSdkConfigModel config, SplashAdCallback session, String errCode, String errMsg, boolean isExposured) {
        String sessionIdStr = config.getSessionId();
        String planId = config.getPlanId();
        String adsId = config.getAds_id();
        String scene = adParam != null ? adParam.getScene() : "default";
        AdSdkUtils.reportFill(sessionIdStr, "3", "4", null, planId, adsId, "", errCode, errMsg, scene);
        if (session != null) {
            if (isExposured) {
                ((SplashAdLoader) session).notifyFailure(9, "");
            } else {
                ((SplashAdLoader) session).onLoaderFail();
            }
        }
    }

    @Override
    public void release() {
        // Only drops the reference; the SDK ad object is not destroyed here.
        this.ksSplashAd = null;
    }

    @Override
    public void showAd() {
        // A missing ad, container, config, listener or session is reported as a show-time failure,
        // so the loader receives code 9.
        if (ksSplashAd == null || container == null || primaryConfig == null || adListener == null || session == null) {
            notifyFailure(primaryConfig, session, "-1", "", true);
        } else {
            ((SplashAdLoader) session).notifyAdLoaded();

            if (ksSplashAd != null) {
                View splashView = ksSplashAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdClick();
                        }
                        if (primaryConfig != null) {
                            String sessionIdStr = primaryConfig.getSessionId();
                            String planId = primaryConfig.getPlanId();
                            String adsId = primaryConfig.getAds_id();
                            String scene = adParam != null ? adParam.getScene() : "default";
                            // The click is reported with primaryConfig's ids and the base adParam
                            // scene, defaulting to "default".
                            AdSdkUtils.reportClick(sessionIdStr, "3", "4", null, planId, adsId, "", "", scene);
                        }
                    }

                    @Override
                    public void onAdShowError(int code, String msg) {
                        // Errors raised while showing count as exposed failures, so the loader
                        // gets notifyFailure(9) rather than onLoaderFail.
                        String errCode = "" + code;
                        notifyFailure(primaryConfig, session, errCode, msg, true);
                    }

                    @Override
                    public void onAdShowStart() {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdShow();
                        }
                        // The splash show count is incremented before the view report, even when
                        // primaryConfig is null.
                        AdSdkUtils.incrementSplashShowCount(context, primaryConfig);
                        if (primaryConfig != null) {
                            String sessionIdStr = primaryConfig.getSessionId();
                            String planId = primaryConfig.getPlanId();
                            String adsId = primaryConfig.getAds_id();
                            String scene = adParam != null ? adParam.getScene() : "default";
                            AdSdkUtils.reportView(sessionIdStr, "", "", null, planId, adsId, "", "", scene);
                        }
                    }

                    @Override
                    public void onAdShowEnd() {
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdClose();
                        }
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogCancel() {
                    }

                    // A skip closes the ad just as the show end does.
                    @Override
                    public void onSkippedAd() {
                        AdLog.log("ks splash wf:onAdSkipped");
                        AdLog.log("");
                        if (adListener != null) {
                            adListener.onAdClose();
                        }
                    }
                });
                // The container is emptied so the SDK view becomes its only child.
                container.removeAllViews();
                container.addView(splashView);
            }
        }
    }
}
