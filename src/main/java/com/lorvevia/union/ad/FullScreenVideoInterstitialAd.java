/*
 * Loads one full-screen video ad through the mediation SDK and exposes it as a single-use
 * interstitial. load builds a slot from the config, starts a timeout and requests the ad.
 * Whichever SDK callback or timeout gets through then wakes the waterfall marker, and only a
 * successful load sets this instance as the marker's loadedAd. Callers then check isReady, call
 * setInteractionListener before show, and call destroy to release the mediation manager. The
 * fields fullScreenVideoAd and shown carry the state from load to show.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerInterstitialListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

public class FullScreenVideoInterstitialAd extends AbstractInterstitialAd {

    /**
     * Set only in onFullScreenVideoAdLoad; a non-null value is half of what isReady checks.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Created fresh per load around the marker; setInteractionListener later hands it the caller's
     * event listener.
     */
    public MgCustomerInterstitialListener listener;
    /**
     * Becomes true at the first show and is never reset, so each instance shows at most once.
     */
    public boolean shown;

    /**
     * Failure path shared by the timeout and the SDK error. It wakes the waterfall loader without
     * assigning loadedAd, then reports a group view with a null price. The backup config's ads id,
     * or "mock1" when there is no backup, goes in the argument named ecpm.
     */
    public static void onLoadFallback(FullScreenVideoInterstitialAd self, AdSdkConfigModel config, AdSdkConfigModel wf, AdMarker marker) {
        if (marker != null) {
            ((WaterfallInterstitialAd) marker).notifyLoaded();
        }
        if (config != null) {
            //上报聚合统计
            String sessionId = config.getSessionId();
            String planId = config.getPlanId();
            String bidAdsId = config.getAds_id();
            String ecpm = wf != null ? wf.getAds_id() : "mock1";

            AdSdkUtils.reportGroupView(sessionId, "", "", null, planId, null, bidAdsId, ecpm, null, self.adParam != null ? self.adParam.getScene() : "default");

        }
    }

    @Override
    public boolean isSdkReady() {
        // Reads the static flag on CsjSdkHelper, not any state of this instance.
        return CsjSdkHelper.initialized;
    }

    @Override
    public void load(AdSdkConfigModel config, AdSdkConfigModel wf, LorveviaAdParam param, AdMarker marker) {
        AdUtils.isValid("1");
        // With no ads id there is nothing to request: the marker is notified at once, no timeout
        // is started and nothing is reported.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (marker != null) {
                ((WaterfallInterstitialAd) marker).notifyLoaded();
            }
            return;
        }
        // A fresh listener per load, bound to this marker; the same object goes into the slot
        // extras below and later into setInteractionListener.
        listener = new MgCustomerInterstitialListener(marker);
        final String key = config.getAds_id();
        TTAdNative mTTAdNative = CsjSdkHelper.getAdManager().createAdNative(param.getContext());
        // Muting is the inverse of param.getVolumeOn, so a volume-on request is unmuted at volume
        // 0.7. Bid notification and the reward amount are passed through as fixed values.
        MediationAdSlot.Builder mediationBuilder = new MediationAdSlot.Builder()
                .setMuted(!param.getVolumeOn())
                .setVolume(0.7f)//声音大小，范围0-1
                .setUseSurfaceView(false)
                .setBidNotify(true)
                .setRewardAmount(500);
        // Config, param and listener travel with the slot as extra objects under fixed string
        // keys, and anything reading them must use the same spellings, including "listneer".
        mediationBuilder.setExtraObject("extra_key_ad_sdk_config", config);
        mediationBuilder.setExtraObject("extra_key_ad_lorvevia_ad_param", param);
        mediationBuilder.setExtraObject("extra_key_ad_lorvevia_ad_listneer", listener);
        // The backup config key is set only when a backup exists, so the key is absent when there
        // is none.
        if (wf != null) {
            mediationBuilder.setExtraObject("extra_key_ad_wf_sdk_config", wf);
        }
        // Requests exactly one ad for the config's ads id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(key)
                .setAdCount(1)
                .setMediationAdSlot(mediationBuilder.build())
                .build();
        // The timeout starts before the request, so even a fast SDK reply finds a timer to cancel;
        // on expiry the fallback path runs.
        this.startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("gm interstitial:timeout");
                onLoadFallback(FullScreenVideoInterstitialAd.this, config, wf, marker);
            }
        });
        //上报查竞价
        AdSdkUtils.reportQuery(config.getSessionId(), "2", "1", "2", config.getPlanId(), "unknow", config.getAds_id(), new String[]{param.getScene()});

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Each SDK callback acts only if cancelTimeout() returns true, so whether a reply
                // arriving after the timeout is ignored depends on that return value.
                if (cancelTimeout()) {
                    // The error code is logged through concatToInt with the prefix "10", the same
                    // form the native loader uses.
                    AdLog.log("gm interstitial:onerror-code:" + AdSdkUtils.concatToInt("10", code) + "-message:" + message);
                    onLoadFallback(FullScreenVideoInterstitialAd.this, config, wf, marker);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (cancelTimeout()) {
                    AdLog.log("gm interstitial:onInterstitialAdLoad");
                    // The ad is stored and this instance set as loadedAd before notifyLoaded, so
                    // the loader already holds the ad when it is woken.
                    fullScreenVideoAd = ad;
                    if (marker != null) {
                        WaterfallInterstitialAd loader = (WaterfallInterstitialAd) marker;
                        loader.loadedAd = FullScreenVideoInterstitialAd.this;
                        loader.notifyLoaded();
                    }
                }
            }

            // Both cache callbacks are ignored; readiness depends only on the load callback, not
            // on caching finishing.
            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }
        });


    }

    @Override
    public boolean isReady() {
        // Ready means loaded and not yet shown; once show has run this stays false.
        return fullScreenVideoAd != null && !shown;
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            // shown is set before the SDK call, so a second show does nothing even if the first
            // call throws.
            shown = true;
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public void setInteractionListener(final InterstitialAdEventListener interactionListener) {
        // Does nothing unless the ad is loaded and unshown. It must therefore be called between a
        // successful load and show, or no events reach the caller.
        if (isReady()) {
            //聚合转化
            if (listener != null) {
                listener.setListener(interactionListener);
            }
            // Config and backup are captured in locals when the listener is attached, and the
            // callbacks report with those values.
            final AdSdkConfigModel config = this.config;
            final AdSdkConfigModel wf = this.backupConfig;
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdLog.log("csj interstitial bidding:onAdShow");
                    if (interactionListener != null) {
                        interactionListener.onAdShow();
                    }

                    String price = null;
                    String code = null;
                    // The shown eCPM and slot id come from the mediation manager. If any link in
                    // that chain is missing, both stay null and are reported as null.
                    if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null && fullScreenVideoAd.getMediationManager().getShowEcpm() != null) {
                        price = fullScreenVideoAd.getMediationManager().getShowEcpm().getEcpm();
                        code = fullScreenVideoAd.getMediationManager().getShowEcpm().getSlotId();
                    }
                    AdLog.log("csj interstitial bidding ecpm:" + price);

                    if (config != null) {
                        String sessionId = config.getSessionId();
                        String configId = config.getPlanId();
                        String groupId = config.getAds_id();
                        String scene = adParam != null ? adParam.getScene() : "default";
                        AdSdkUtils.reportView(sessionId, "", "", "", configId, code, groupId, price, scene);

                        // Without a backup config the group view reports "mock1" as the waterfall
                        // ads id, as the fallback path does.
                        String wfGroupId = wf != null ? wf.getAds_id() : "mock1";
                        AdSdkUtils.reportGroupView(sessionId, "", "", "", configId, code, groupId, wfGroupId, price, scene);
                    }

                }

                // The SDK's video bar click is surfaced as a general ad click and reported with
                // the same eCPM lookup as onAdShow.
                @Override
                public void onAdVideoBarClick() {
                    AdLog.log("csj interstitial bidding:onAdClick");
                    if (interactionListener != null) {
                        interactionListener.onAdClick();
                    }

                    String price = null;
                    String code = null;
                    if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null && fullScreenVideoAd.getMediationManager().getShowEcpm() != null) {
                        code = fullScreenVideoAd.getMediationManager().getShowEcpm().getSlotId();
                        price = fullScreenVideoAd.getMediationManager().getShowEcpm().getEcpm();

                    }
                    if (config != null) {
                        AdSdkUtils.reportClick(config.getSessionId(), "2", "1", "2", config.getPlanId(), code, config.getAds_id(), price, adParam != null ? adParam.getScene() : "default");
                    }
                }

                // Close, skip and completion are only forwarded; unlike show and click, they
                // report nothing.
                @Override
                public void onAdClose() {
                    AdLog.log("csj interstitial bidding:onAdClose");
                    if (interactionListener != null) {
                        interactionListener.onAdClose();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AdLog.log("csj interstitial bidding:onSkippedVideo");
                    if (interactionListener != null) {
                        interactionListener.onSkippedVideo();
                    }
                }

                @Override
                public void onVideoComplete() {
                    AdLog.log("csj interstitial bidding:onVideoComplete");
                    if (interactionListener != null) {
                        interactionListener.onVideoComplete();
                    }
                }
            });
        }
    }

    public FullScreenVideoInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel wf, LorveviaAdParam param, AdMarker marker) {
        super(context, config, wf, param, marker);
    }

    @Override
    public void destroy() {
        AdLog.log("gm interstitial:onDestroy");
        // Releases the mediation manager only if a load succeeded; fullScreenVideoAd and shown are
        // left unchanged.
        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null) {
            AdLog.log("gm interstitial:onDestroy done");
            fullScreenVideoAd.getMediationManager().destroy();
        }
    }

}
