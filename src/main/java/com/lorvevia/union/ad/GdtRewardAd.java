/*
 * Wraps one reward-video placement of the com.qq.e SDK behind the BaseAd contract that
 * RewardVideoAdManager drives. load builds a RewardVideoAD with a callback, starts a local timeout
 * from the config's request timeout, reports a query and then starts the SDK load. onADLoad and
 * onError act only when cancelTimeout() returns true. A success hands this wrapper to the manager
 * through onSdkLoaded; an error or the timeout goes through reportFailure, which calls the
 * manager's startLoad and reports the failed fill. After a load, show plays the video and playback
 * callbacks are forwarded to the listener set by addRewardListener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardAd extends BaseAd {

    /**
     * Created in load and set to null by destroy; show and isAvailable read it.
     */
    public RewardVideoAD gdtRewardVideoAd;
    /**
     * Set by addRewardListener; every playback callback checks it for null, so events that arrive
     * before a listener is set are dropped.
     */
    public RewardAdEventListener eventListener;

    /**
     * cpcConfigModel is accepted but not passed on; the superclass receives null in its place.
     */
    public GdtRewardAd(Context context, final AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdLoadListener listener) {
        super(context, config, null, param, listener);
    }

    @Override
    public void show(Activity activity) {
        // Returns without effect unless load built the SDK object and the SDK still reports it
        // valid.
        if (!isAvailable()) return;
        gdtRewardVideoAd.showAD(activity);
    }

    @Override
    public void load(final AdSdkConfigModel config, AdSdkConfigModel cpcConfigModel, LorveviaAdParam param, AdLoadListener listener) {
        AdUtils.isValid("3");
        // An empty ad id skips this source: the manager's startLoad is called, and no SDK object,
        // timeout or report is created.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (null != listener) {
                ((RewardVideoAdManager) listener).startLoad();
            }
            return;
        }
        // param is dereferenced here for the volume flag and again in reportQuery, so load needs a
        // non-null param.
        gdtRewardVideoAd = new RewardVideoAD(context, config.getAds_id(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Only when cancelTimeout() returns true is this wrapper handed to the manager
                // through onSdkLoaded.
                if (cancelTimeout()) {
                    AdLog.log("gdt reward wf:onRewardVideoAdLoad");
                    if (listener!=null) {
                        ((RewardVideoAdManager) listener).onSdkLoaded(config, GdtRewardAd.this);
                    }
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {
                AdLog.log("");
                if (null != eventListener) {
                    eventListener.onAdShow();
                }
                // A show is counted and a view reported on exposure; onADShow above does nothing.
                AdSdkUtils.incrementRewardShowCount(GdtRewardAd.this.context, config);
                if (null != config) {
                    // The scene falls back to "default" when this load had no param.
                    AdSdkUtils.reportView(
                            config.getSessionId(),
                            "",
                            "",
                            null,
                            config.getPlanId(),
                            config.getAds_id(),
                            "",
                            "",
                            null != param? param.getScene() : "default"
                    );
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                AdLog.log("gdt reward wf:onReward");
                if (null != eventListener) {
                    // The reward is always reported as granted; the map passed in by the SDK is
                    // not read.
                    eventListener.onReward(true);
                }
            }

            @Override
            public void onADClick() {
                AdLog.log("");
                if (null != eventListener) {
                    eventListener.onAdClick();
                }
                if (null != config) {
                    AdSdkUtils.reportClick(
                            config.getSessionId(),
                            "1",
                            "3",
                            null,
                            config.getPlanId(),
                            config.getAds_id(),
                            "",
                            "",
                            null != param? param.getScene() : "default"
                    );
                }
            }

            @Override
            public void onVideoComplete() {
                AdLog.log("gdt reward wf:onVideoComplete");
                if (null != eventListener) {
                    eventListener.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                AdLog.log("");
                if (null != eventListener) {
                    eventListener.onAdClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                if (cancelTimeout()) {
                    // A null error becomes code -1 and an empty message, so the failure report
                    // still goes out.
                    int code = adError != null ? adError.getErrorCode() : -1;
                    String msg = adError != null ? adError.getErrorMsg() : "";
                    AdLog.log("gdt reward wf:onerror-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
                    // The numeric code is sent as text, so 5004 becomes "5004".
                    reportFailure(GdtRewardAd.this, config, listener, code + "", msg);
                }
            }
        }, param.getVolumeOn());
        // The timeout is armed before loadAD; when it expires the source fails with code "unknow"
        // and message "timeout".
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("gdt reward wf:timeout");
                reportFailure(GdtRewardAd.this, config, listener, "unknow", "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(),
                "1",
                "3",
                null,
                config.getPlanId(),
                config.getAds_id(),
                "",
                param.getScene()
        );
        gdtRewardVideoAd.loadAD();
    }

    @Override
    public void addRewardListener(RewardAdEventListener listener) {
        // Replaces any earlier listener, because only one is kept.
        eventListener = listener;
    }

    @Override
    public void removeRewardListener(RewardAdEventListener listener) {

    }

    @Override
    public boolean isInitialized() {
        // Reads a static SDK-wide flag, not any state of this ad.
        return GdtSdkInitializer.initialized;
    }

    @Override
    public boolean isAvailable() {
        return gdtRewardVideoAd != null && gdtRewardVideoAd.isValid();
    }

    @Override
    public void destroy() {
        AdLog.log("gdt reward wf:onDestroy");
        // Only drops the reference, so isAvailable then returns false and show does nothing.
        gdtRewardVideoAd = null;
    }

    /**
     * Shared failure path for SDK errors and the timeout. It first returns control to the manager
     * through startLoad, then reports the failed fill with the given code and message. ad must be
     * non-null, because its adParam is read.
     */
    public static void reportFailure(GdtRewardAd ad, AdSdkConfigModel config, AdLoadListener listener, String code, String message) {
        if (null != listener) {
            ((RewardVideoAdManager) listener).startLoad();
        }
        AdSdkUtils.reportFill(
                config.getSessionId(),
                "1",
                "3",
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
