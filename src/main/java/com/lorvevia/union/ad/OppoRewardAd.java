/*
 * Wraps one reward-video placement of the com.heytap ad SDK for the reward waterfall run by
 * RewardVideoAdManager. load creates a RewardVideoAd with a listener, starts a local timeout,
 * reports a query and calls loadAd with a fetch timeout equal to that same request timeout.
 * onAdSuccess and the two-argument onAdFailed act only when cancelTimeout() returns true. A
 * success gives this wrapper to the manager through onSdkLoaded; a failure or the timeout runs
 * reportFailure, which calls the manager's startLoad and reports the failed fill. Playback
 * callbacks are forwarded to the listener set by addRewardListener, and views and clicks are
 * reported.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public class OppoRewardAd extends BaseAd {

    /**
     * Built in load; destroy calls destroyAd on it and then sets it to null.
     */
    public RewardVideoAd rewardVideoAd;
    /**
     * Set by addRewardListener; callbacks skip forwarding while it is null.
     */
    public RewardAdEventListener eventListener;

    /**
     * cpcConfigModel is not passed on; the superclass receives null in its place.
     */
    public OppoRewardAd(Context context, final AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdLoadListener listener) {
        super(context, config, null, param, listener);
    }

    @Override
    public void show(Activity activity) {
        // show does nothing unless the SDK reports the ad as ready.
        if (!isAvailable()) return;
        rewardVideoAd.showAd();
    }

    @Override
    public void load(final AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdLoadListener listener) {
        AdUtils.isValid("7");
        // An empty ad id moves the waterfall on at once through startLoad; no request, timeout or
        // report is made.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (null != listener) {
                ((RewardVideoAdManager)listener).startLoad();
            }
            return;
        }
        // The SDK object is built against the Context stored by the superclass, not the Activity
        // later passed to show.
        rewardVideoAd = new RewardVideoAd(context, config.getAds_id(), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                // cancelTimeout() gates the success; only when it returns true does the manager
                // receive this wrapper.
                if (cancelTimeout()) {
                    AdLog.log("oppo reward wf:onRewardVideoAdLoad");
                    if (listener!=null) {
                        ((RewardVideoAdManager) listener).onSdkLoaded(config, OppoRewardAd.this);
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                if (cancelTimeout()) {
                    // TextUtils.isEmpty is true for null as well as "", so a null message is
                    // logged and reported as "".
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    AdLog.log("oppo reward wf:onerror-code:" + AdSdkUtils.concatToInt("15", errorCode) + "-message:" + message);
                    // The int code is reported as text, so 10003 becomes "10003".
                    reportFailure(OppoRewardAd.this, config, listener, errorCode + "", message);
                }
            }

            @Override
            public void onAdFailed(String message) {

            }

            @Override
            public void onLandingPageOpen() {

            }

            @Override
            public void onLandingPageClose() {
                AdLog.log("oppo reward wf:onLandingPageClose");
            }

            @Override
            public void onReward(Object... objects) {
                AdLog.log("oppo reward wf:onReward");
                if (null != eventListener) {
                    // The reward is always forwarded as granted; the varargs from the SDK are
                    // ignored.
                    eventListener.onReward(true);
                }
            }

            @Override
            public void onVideoPlayStart() {
                AdLog.log("oppo reward wf:onAdShow");
                if (null != eventListener) {
                    eventListener.onAdShow();
                }
                // A show is counted when playback starts; no other callback increments it.
                AdSdkUtils.incrementRewardShowCount(OppoRewardAd.this.context, config);
                if (config != null) {
                    // This view report passes no scene, unlike the click and query reports.
                    AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(),
                            config.getAds_id(), "", "");
                }
            }

            @Override
            public void onVideoPlayComplete() {
                AdLog.log("oppo reward wf:onVideoCompletion");
                if (null != eventListener) {
                    eventListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayError(String errorCode) {
                AdLog.log("oppo reward wf:onVideoError");
                if (null != eventListener) {
                    eventListener.onVideoError();
                }
            }

            @Override
            public void onVideoPlayClose(long playTime) {
                AdLog.log("oppo reward wf:onAdClose");
                if (null != eventListener) {
                    eventListener.onAdClose();
                }
            }

            @Override
            public void onAdClick(long clickTime) {
                AdLog.log("oppo reward wf:onAdClick");
                if (null != eventListener) {
                    eventListener.onAdClick();
                }
                if (config != null) {
                    // param.getScene() is read here without a null check, so it relies on the
                    // param given to load.
                    AdSdkUtils.reportClick(config.getSessionId(), "1",
                            "7", null, config.getPlanId(),
                            config.getAds_id(), "", "", param.getScene());
                }
            }
        });
        // The local timeout runs alongside the SDK's own fetch timeout, set below from the same
        // value; when it fires, the source fails with code "unknow".
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("oppo reward wf:timeout");
                reportFailure(OppoRewardAd.this, config, listener, "unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(
                config.getSessionId(),
                "1",
                "7",
                null,
                config.getPlanId(),
                config.getAds_id(),
                "",
                param.getScene()
        );
        // The fetch timeout passed to the SDK uses the same request timeout as the local timer.
        final RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                .setFetchTimeout(config.getRequest_timeout())
                .build();
        // Loading starts only after the callbacks, the timeout and the query report are in place.
        rewardVideoAd.loadAd(params);
    }

    @Override
    public void addRewardListener(RewardAdEventListener listener) {
        // Only the last listener set is kept.
        eventListener = listener;
    }

    @Override
    public void removeRewardListener(RewardAdEventListener listener) {
        // nothing to do
    }

    @Override
    public boolean isInitialized() {
        // Readiness of the SDK comes from a static flag in AdSdkUtils.
        return AdSdkUtils.oppoInitialized;
    }

    @Override
    public boolean isAvailable() {
        // Unlike a plain null check, this also requires isReady(), so show is ignored until the
        // SDK finishes loading.
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    @Override
    public void destroy() {
        AdLog.log("oppo reward wf:onDestroy");
        // Guards destroyAd so that calling destroy twice, or before load, is harmless.
        if (null != rewardVideoAd) {
            rewardVideoAd.destroyAd();
            rewardVideoAd = null;
        }
    }

    /**
     * Failure path shared by SDK errors and the timeout. It calls startLoad on the manager first,
     * so the next source is tried, then reports the fill failure. The scene falls back to
     * "default" when the ad has no param.
     */
    public static void reportFailure(OppoRewardAd ad, AdSdkConfigModel config, AdLoadListener listener, String code, String message) {
        if (null != listener) {
            ((RewardVideoAdManager)listener).startLoad();
        }
        AdSdkUtils.reportFill(
                config.getSessionId(),
                "1",
                "7",
                null,
                config.getPlanId(),
                config.getAds_id(),
                "",
                code,
                message,
                null != ad.adParam ? ad.adParam.getScene() : "default"
        );
    }
}
