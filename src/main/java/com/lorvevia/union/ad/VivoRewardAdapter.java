/*
 * Loads and shows a rewarded video through the vivo ad SDK as one step of a reward waterfall. The
 * AdLoadListener passed in must be a RewardVideoAdManager, because every outcome is cast to it.
 * load builds the SDK ad, starts a timeout, sends a query report and then starts loading. The SDK
 * ready and failure callbacks return early when cancelTimeout returns false. On ready the manager
 * receives this adapter as the loaded ad; on failure or timeout the manager is told to start its
 * next load. Show, click and playback events go to the single reward listener, and shows and
 * clicks are also reported.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class VivoRewardAdapter extends BaseAd {
    /**
     * Set as soon as load builds it, before the SDK reports ready, and cleared by destroy;
     * isAvailable only checks it for null.
     */
    public UnifiedVivoRewardVideoAd rewardVideoAd;
    /**
     * Only one listener is kept: addRewardListener replaces it, and removeRewardListener leaves it
     * unchanged.
     */
    public RewardAdEventListener adListener;


    public VivoRewardAdapter(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadListener listener){
        super(context, config, null, adParam, listener);
    }

    @Override
    public void show(Activity activity) {
        // Does nothing when no SDK ad object exists, for example before load or after destroy.
        if (!isAvailable()){
            return;
        }
        rewardVideoAd.showAd(activity);
    }

    @Override
    public boolean isInitialized() {
        // Reads the shared vivo SDK init flag in AdSdkUtils, so the result is the same for every
        // instance.
        return AdSdkUtils.vivoInitialized;
    }

    @Override
    public void load(final AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, final AdLoadListener listener) {
        AdUtils.isValid("6");
        // An empty ad id skips this network: the manager is told to start its next load, and no
        // SDK request, timeout or query report is made.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (listener != null) {
                ((RewardVideoAdManager)listener).startLoad();
            }
            return;
        }

        String codeID = config.getAds_id();
        AdParams.Builder builder = new AdParams.Builder(codeID);
        String token = "";
        builder.setBackUrlInfo(new BackUrlInfo(token, AdSdkUtils.getAppName()));
        AdParams adParams = builder.build();
        rewardVideoAd = new UnifiedVivoRewardVideoAd(this.context, adParams, new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                // When cancelTimeout returns false this callback stops here, so the manager is not
                // told the ad is loaded.
                if (!cancelTimeout()) {
                    return;
                }
                AdLog.log("vivo reward wf:onRewardVideoAdLoad");
                if (listener != null) {
                    ((RewardVideoAdManager)listener).onSdkLoaded(config, VivoRewardAdapter.this);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                if (!cancelTimeout()) {
                    return;
                }
                // With a null error object, -1 and an empty message are logged and reported.
                int code = -1;
                String msg = "";
                if (vivoAdError != null){
                    code = vivoAdError.getCode();
                }
                if (vivoAdError != null){
                    msg = vivoAdError.getMsg();
                }
                AdLog.log("vivo reward wf:onerror-code:" + AdSdkUtils.concatToInt("14", code) + "-message:" + msg);
                reportFailure(config, listener, code + "", msg);
            }

            @Override
            public void onAdShow() {
                AdLog.log("vivo reward wf:onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
                // The show is counted before the view report, and the view report is sent only
                // when config is non-null.
                AdSdkUtils.incrementRewardShowCount(context, config);
                if (config != null) {
                    AdSdkUtils.reportView(config.getSessionId(), "", "",null, config.getPlanId(), config.getAds_id(), "", "",new String[]{});
                }
            }

            @Override
            public void onAdClick() {
                AdLog.log("vivo reward wf:onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
                if (config != null) {
                    AdSdkUtils.reportClick(config.getSessionId(), "1", "6", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{adParam.getScene()});
                }
            }

            @Override
            public void onAdClose() {
                AdLog.log("vivo reward wf:onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onRewardVerify() {
                AdLog.log("vivo reward wf:onReward");
                if (adListener != null) {
                    // The SDK's reward verification always reaches the listener as onReward(true).
                    adListener.onReward(true);
                }
            }
        });
        // Only video errors and completions are forwarded; the start, play, pause and cache events
        // do nothing.
        rewardVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoError(VivoAdError error) {
                AdLog.log("vivo reward wf:onVideoError");
                if (adListener != null) {
                    adListener.onVideoError();
                }
            }

            @Override
            public void onVideoCompletion() {
                AdLog.log("vivo reward wf:onVideoCompletion");
                if (adListener != null) {
                    adListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoCached() {

            }
        });
        // The timeout is started before loadAd, so a silent SDK still ends this step; on expiry
        // the failure is reported with the code "unknow" and the message "timeout".
        startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                AdLog.log("vivo reward wf:timeout");
                reportFailure(config, listener, "unknow", "timeout");
            }
        });
        // The query report is sent before loadAd, so every request is counted even if it later
        // fails or times out.
        AdSdkUtils.reportQuery(config.getSessionId(), "1", "6", null, config.getPlanId(), config.getAds_id(), "", new String[]{adParam.getScene()});
        rewardVideoAd.loadAd();
    }

    @Override
    public void addRewardListener(RewardAdEventListener listener) {
        this.adListener = listener;
    }

    @Override
    public void removeRewardListener(RewardAdEventListener listener) {

    }

    @Override
    public boolean isAvailable() {
        // True whenever the SDK ad object exists, even if the SDK has not reported ready yet.
        if (rewardVideoAd != null) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        AdLog.log("vivo reward wf:onDestroy");
        if (rewardVideoAd != null) {
            // Nulling the field after the SDK destroy makes later show calls return early and a
            // second destroy skip the SDK call.
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
    }
    /**
     * Shared by the SDK failure callback and the timeout. It first lets the manager move on to its
     * next load, then reports the fill failure with the given code and message, using the scene
     * "default" when the adapter's own adParam field is null.
     */
    private void reportFailure(AdSdkConfigModel config, AdLoadListener listener, String code, String msg) {
        if (listener != null) {
            ((RewardVideoAdManager)listener).startLoad();
        }
        AdSdkUtils.reportFill(config.getSessionId(), "1", "6", null, config.getPlanId(), config.getAds_id(), "", code, msg, new String[]{adParam != null ? adParam.getScene() : "default"});
    }
}
