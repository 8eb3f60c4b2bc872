/*
 * Loads and shows a CSJ splash ad through the mediation layer. loadAd puts the config, params and
 * a MgCustomerSplashListener into the mediation slot, reports the query and requests a splash with
 * the configured request timeout. When rendering succeeds, the ad is stored and, unless the
 * session has already timed out, the session timer is paused and showAd puts it in the container.
 * Load and render failures go through reportError, which resumes the SplashAdLoader session.
 * showAd connects show, click and close events to the listener and to reporting.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public class CsjSplashAdLoader extends BaseSplashAd {
    /**
     * Set when loading fails, so a following render-failure callback does not report the same
     * request again.
     */
    public boolean loadFailed;
    /**
     * The rendered ad, kept for showAd and for destroying its mediation manager in release.
     */
    public CSJSplashAd splashAd;
    /**
     * Created on each loadAd and passed to the mediation slot as an extra object.
     */
    public MgCustomerSplashListener splashListener;

    public CsjSplashAdLoader(Context context, AdSdkConfigModel primaryConfig, AdSdkConfigModel backupConfig, SplashAdCallback session, LorveviaAdParam adParam, ViewGroup container, SplashAdListener adListener) {
        // The backup config is not used; null is passed up instead.
        super(context, primaryConfig, null, session, adParam, container, adListener);
    }

    @Override
    public boolean canLoad() {
        // Loading is possible only after the CSJ helper has been initialized.
        return CsjSdkHelper.initialized;
    }

    @Override
    public void loadAd(AdSdkConfigModel primaryConfig, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, SplashAdCallback session) {

        AdUtils.isValid("1");

        // Without an ad id the session is resumed so it can go on without this source.
        if (TextUtils.isEmpty(primaryConfig.getAds_id())) {
            if (session != null) {
                ((SplashAdLoader)session).resume();
            }
            return;
        }
        splashListener = new MgCustomerSplashListener(session, adListener);
        String codeId = primaryConfig.getAds_id();
        int width = adParam.getWidth();
        int height = adParam.getHeight();
        TTAdNative adNative = CsjSdkHelper.getAdManager().createAdNative(adParam.getContext());
        // Sound follows the param, muted unless volume is on, and bid notification is enabled.
        MediationAdSlot.Builder mediationAdSlotBuilder =
                new MediationAdSlot.Builder().setMuted(!adParam.getVolumeOn()).setVolume(0.7f).setUseSurfaceView(false).setBidNotify(true);
        // These keyed extra objects carry the config, params and listener through the mediation
        // slot.
        mediationAdSlotBuilder.setExtraObject("extra_key_ad_sdk_config", primaryConfig);
        mediationAdSlotBuilder.setExtraObject("extra_key_ad_lorvevia_ad_param", adParam);
        mediationAdSlotBuilder.setExtraObject("extra_key_ad_lorvevia_ad_listneer", splashListener);

        AdSlot adslot = new AdSlot.Builder().setCodeId(codeId).setImageAcceptedSize(width, height)
                .setMediationAdSlot(mediationAdSlotBuilder.build())
                .build();
        AdSdkUtils.reportQuery(primaryConfig.getSessionId(), "3", "1", "2", primaryConfig.getPlanId(), "unknow", primaryConfig.getAds_id(), adParam.getScene());
        adNative.loadSplashAd(adslot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // Load success only logs; the ad is shown after render success.
                AdLog.log("gm splash wf:onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                AdLog.log("gm splash wf:onSplashLoadFail");
                // Recorded before reporting so the render-failure path can see that this request
                // already failed.
                loadFailed = true;
                int code = -1;
                String msg = "";
                if (error != null) {
                    code = error.getCode();
                    msg = error.getMsg();
                }
                reportError(primaryConfig, session, code, msg);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                AdLog.log("gm splash wf:onADLoaded");
                // A rendered ad with no container to show it in is treated as a failure.
                if (csjSplashAd == null || container == null) {
                    reportError(primaryConfig, session, -1, "");
                    return;
                }
                splashAd = csjSplashAd;
                if (session != null) {
                    SplashAdLoader sessionRef = ((SplashAdLoader)session);
                    // If the session has already timed out, the ad is stored but never shown.
                    if (sessionRef.timedOut) {
                        AdLog.log("Splash timeoutFlag:" + "onBiddingSuccess");
                        return;
                    }
                    // The session timer is paused before the ad is shown so the session does not
                    // time out while it is displayed.
                    sessionRef.pauseTimer();
                    showAd();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                // a load failure has already been reported
                if (loadFailed) {
                    return;
                }
                AdLog.log("gm splash wf:onSplashRenderFail");
                int code = -1;
                String msg = "";
                if (error != null) {
                    code = error.getCode();
                    msg = error.getMsg();
                }
                reportError(primaryConfig, session, code, msg);
            }

        }, Long.valueOf(getRequestTimeout()).intValue());

    }

    /**
     * Resumes the session so it can move on, then reports a group view without slot id or eCPM;
     * the error code and message are only logged.
     */
    public final void reportError(AdSdkConfigModel primaryConfig, SplashAdCallback session, int onError, String message) {
        AdLog.log("gm splash wf:onError-code:" + AdSdkUtils.concatToInt("10", onError) + "-message:" + message);
        if (session != null) {
            ((SplashAdLoader)session).resume();
        }
        if (primaryConfig != null) {
            AdSdkUtils.reportGroupView(primaryConfig.getSessionId(), "3", "1", null, primaryConfig.getPlanId(), null, primaryConfig.getAds_id(), "mock1", null, adParam != null ? adParam.getScene() : "default");
        }
    }

    @Override
    public void release() {
        AdLog.log("gm splash wf:onDestroy");
        // Only an ad that rendered and has a mediation manager is destroyed; otherwise release
        // only logs.
        if (splashAd != null && splashAd.getMediationManager() != null) {
            AdLog.log("gm splash:onDestroy done");
            splashAd.getMediationManager().destroy();
        }
    }

    @Override
    public void showAd() {
        // Showing needs the ad, container, config, listener and session; if any is missing, an
        // error is reported instead.
        if (splashAd == null || container == null || primaryConfig == null || adListener == null || session == null) {
            reportError(primaryConfig, session, -1, "");
            return;
        }
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // Tells the session that an ad reached the screen.
                if (session != null) {
                    ((SplashAdLoader)session).notifyAdLoaded();
                }
                AdLog.log("csj splash bidding:" +  "onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
                String slotId = null;
                String ecpm = null;
                // Slot id and eCPM stay null unless the mediation manager exposes the shown eCPM.
                if (csjSplashAd != null && csjSplashAd.getMediationManager() != null && csjSplashAd.getMediationManager().getShowEcpm() != null) {
                    slotId = csjSplashAd.getMediationManager().getShowEcpm().getSlotId();
                    ecpm = csjSplashAd.getMediationManager().getShowEcpm().getEcpm();
                }
                AdLog.log("csj splash bidding ecpm:" +  ecpm);
                if (primaryConfig != null) {
                    // A show produces both a view report and a group view report carrying the same
                    // slot id and eCPM.
                    AdSdkUtils.reportView(primaryConfig.getSessionId(), "3", "1", "2", primaryConfig.getPlanId(), slotId, primaryConfig.getAds_id(), ecpm, adParam != null ? adParam.getScene() : "default");
                    AdSdkUtils.reportGroupView(primaryConfig.getSessionId(), "3", "1", "2", primaryConfig.getPlanId(), slotId, primaryConfig.getAds_id(), "mock1", ecpm, adParam != null ? adParam.getScene() : "default");
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                AdLog.log("csj splash bidding:" +  "onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
                String slotId = null;
                String ecpm = null;
                if (csjSplashAd != null && csjSplashAd.getMediationManager() != null && csjSplashAd.getMediationManager().getShowEcpm() != null) {
                    slotId = csjSplashAd.getMediationManager().getShowEcpm().getSlotId();
                    ecpm = csjSplashAd.getMediationManager().getShowEcpm().getEcpm();
                }
                if (primaryConfig != null) {
                    AdSdkUtils.reportClick(primaryConfig.getSessionId(), "3", "1", "2", primaryConfig.getPlanId(), slotId, primaryConfig.getAds_id(), ecpm, adParam != null ? adParam.getScene() : "default");
                }
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                AdLog.log("csj splash bidding:" +  "onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

        });
        // The container is cleared first so it holds only the splash view.
        container.removeAllViews();
        splashAd.showSplashView(container);
    }

}
