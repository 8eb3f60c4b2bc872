/*
 * Wraps the Baidu splash SDK behind the BaseSplashAd contract. loadAd checks the ad id, reports a
 * query, builds request parameters and starts a SplashAd load. The load's listener forwards each
 * outcome: success hands this adapter to the SplashAdLoader session, and failures go through
 * notifyFailure, which signals the loader and reports a fill result. Exposure and click events
 * reach the SplashAdListener and the reporting helpers. showAd depends on the SplashAd stored by a
 * prior load, and release destroys it.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public class BaiduSplashAdapter extends BaseSplashAd {
    /**
     * Set only by loadAd, and cleared by release after destroy; showAd treats null as a failure.
     */
    public SplashAd baiduSplashAd;

    public BaiduSplashAdapter(Context context, AdSdkConfigModel config, AdSdkConfigModel secondaryConfig,
                              SplashAdCallback session, LorveviaAdParam param,
                              ViewGroup adContainer, SplashAdListener adListener) {
        // The secondary config argument is not forwarded; the base class always receives null for
        // it.
        super(context, config, null, session, param, adContainer, adListener);
    }

    @Override
    public boolean canLoad() {
        // Loading is allowed only once the Baidu initializer has set its static flag.
        return BaiduAdInitializer.initialized;
    }

    @Override
    public void loadAd(final AdSdkConfigModel config, AdSdkConfigModel subconfig, final LorveviaAdParam param, final SplashAdCallback session) {
        AdUtils.isValid("5");
        // An empty or null ad id ends the load at once. The session must be a SplashAdLoader, or
        // the cast throws.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (session != null) {
                ((SplashAdLoader) session).onLoaderFail();
            }
            return;
        }

        String adsId = config.getAds_id();
        int width = param.getWidth();
        int height = param.getHeight();

        // Every SDK event lands here, and the listener captures config, param and session from
        // this loadAd call rather than from the base-class fields.
        SplashInteractionListener splashListener = new SplashInteractionListener() {
            @Override
            public void onAdDismissed() {
                AdLog.log("bd splash wf:onAdDismissed");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdFailed(String msg) {
                AdLog.log("bd splash wf:onAdFailed");
                // A null message becomes an empty string, so the log and the fill report never
                // carry null.
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                // SDK failures carry no numeric code here, so -1 is reported in their place.
                notifyFailure(config, session, -1, msg);
            }

            @Override
            public void onLpClosed() {
                AdLog.log("bd splash wf:onLpClosed");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onADLoaded() {
                AdLog.log("bd splash wf:onADLoaded");
                // Passes this adapter to the loader, which can later call showAd on it.
                if (session != null) {
                    ((SplashAdLoader) session).onLoaderSuccess(config, BaiduSplashAdapter.this);
                }
            }

            @Override
            public void onAdCacheSuccess() {
                AdLog.log("bd splash wf:onAdCacheSuccess");
            }

            @Override
            public void onAdCacheFailed() {
                AdLog.log("bd splash wf:onAdCacheFailed");
            }

            @Override
            public void onAdClick() {
                AdLog.log("");
                if (adListener != null) {
                    adListener.onAdClick();
                }
                // The click is forwarded to the listener before the report. The scene falls back
                // to "default" when no param was given.
                if (config != null) {
                    String sessionIdStr = config.getSessionId();
                    String planId = config.getPlanId();
                    String adsId = config.getAds_id();
                    String scene = param != null ? param.getScene() : "default";
                    AdSdkUtils.reportClick(sessionIdStr, "3", "5", null, planId, adsId, "", "", scene);
                }
            }

            @Override
            public void onAdExposed() {
                AdLog.log("");
                if (adListener != null) {
                    adListener.onAdShow();
                }
                // The splash show count is incremented even when config is null; only the view
                // report is skipped in that case.
                AdSdkUtils.incrementSplashShowCount(context, config);
                if (config != null) {
                    String sessionIdStr = config.getSessionId();
                    String planId = config.getPlanId();
                    String adsId = config.getAds_id();
                    String scene = param != null ? param.getScene() : "default";
                    AdSdkUtils.reportView(sessionIdStr, "", "", null, planId, adsId, "", "", scene);
                }
            }

            @Override
            public void onAdSkip() {

            }
        };

        // Request timeout and display options go to the SDK as string extras. For example, a
        // getRequestTimeout() of 3000 is sent as "3000".
        RequestParameters parameters = new RequestParameters.Builder()
                .addExtra("timeout", getRequestTimeout() + "")
                .addExtra("fetchAd", String.valueOf(false))
                .addExtra("displayDownloadInfo", "true")
                .addExtra("use_dialog_frame", "true")
                .addExtra("loadAfterCacheEnd", "true")
                .setWidth(width)
                .setHeight(height)
                .build();

        // The query is reported before the SDK load starts, so each load attempt records one query
        // event.
        String sessionIdStr = config.getSessionId();
        AdSdkUtils.reportQuery(sessionIdStr, "3", "5", null, config.getPlanId(), config.getAds_id(), "", param.getScene());

        // A new SplashAd replaces any earlier one without destroying it; load() results arrive
        // through splashListener.
        baiduSplashAd = new SplashAd(context, adsId, parameters, splashListener);
        baiduSplashAd.load();
    }

    /**
     * Signals the loader first, then reports the fill result with the given code and message. The
     * report is skipped when config is null.
     */
    public final void notifyFailure(AdSdkConfigModel config, SplashAdCallback session, int code, String msg) {
        AdLog.log("bd splash wf:onError-code:" + AdSdkUtils.concatToInt("13", code) + "-message:" + msg);
        if (session != null) {
            ((SplashAdLoader) session).onLoaderFail();
        }
        if (config != null) {
            String sessionIdStr = config.getSessionId();
            String planId = config.getPlanId();
            String adsId = config.getAds_id();
            // Reads the scene from the base-class adParam field, not from the param passed to
            // loadAd.
            String scene = adParam != null ? adParam.getScene() : "default";
            AdSdkUtils.reportFill(sessionIdStr, "3", "5", null, planId, adsId, "", code + "", msg, scene);
        }
    }

    @Override
    public void release() {
        // Destroying the SDK object and nulling the field makes a later showAd take its failure
        // branch.
        AdLog.log("bd splash wf:onDestroy");
        if (baiduSplashAd != null) {
            baiduSplashAd.destroy();
            baiduSplashAd = null;
        }
    }

    @Override
    public void showAd() {
        // A missing ad, container, config, listener or session turns the show into a failure
        // reported with code -1.
        if (baiduSplashAd == null || container == null || primaryConfig == null || adListener == null || session == null) {
            notifyFailure(primaryConfig, session, -1, "");
        } else {
            ((SplashAdLoader) session).notifyAdLoaded();

            if (baiduSplashAd != null) {
                // The container is emptied so the splash becomes its only child.
                container.removeAllViews();
                baiduSplashAd.show(container);
            }
        }
    }
}
