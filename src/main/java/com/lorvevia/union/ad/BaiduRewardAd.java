/*
 * Wraps one Baidu rewarded video as a BaseAd in the waterfall run by RewardVideoAdManager. load
 * creates the RewardVideoAd with its listener, arms a timeout, reports the query and starts
 * loading. The loaded and failed callbacks act only when cancelTimeout() returns true, which keeps
 * them from racing the timeout callback. Each outcome either hands this ad to the manager's
 * onSdkLoaded or calls startLoad so the manager moves to the next source. Playback events after
 * that go to the single eventListener and are reported with the config's session and plan ids.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public class BaiduRewardAd extends BaseAd {

  public RewardVideoAd rewardVideoAd;
  public RewardAdEventListener eventListener;

  public BaiduRewardAd(Context context, AdSdkConfigModel config, AdSdkConfigModel adConfig, LorveviaAdParam adParam, AdLoadListener listener) {
    // The adConfig argument is not passed on; null goes to the base class in its place.
    super(context, config, null, adParam, listener);
  }

  @Override
  public boolean isInitialized() {
    return BaiduAdInitializer.initialized;
  }

  @Override
  public void show(Activity activity) {
    // Shows only when the SDK reports the video ready, and turns off the SDK's confirmation dialog
    // on skip.
    if (isAvailable()) {
      this.rewardVideoAd.setShowDialogOnSkip(false);
      this.rewardVideoAd.show();
    }
  }

  @Override
  public boolean isAvailable() {
    return rewardVideoAd != null ? rewardVideoAd.isReady() : false;
  }

  @Override
  public void destroy() {
    AdLog.log("bd reward wf:onDestroy");
    // After this, isAvailable returns false and show does nothing.
    this.rewardVideoAd = null;
  }

  @Override
  public void load(final AdSdkConfigModel config, AdSdkConfigModel adConfig, final LorveviaAdParam adParam, final AdLoadListener listener) {
    AdUtils.isValid("5");
    // Without an ad id, nothing is requested and the manager moves to the next source. The
    // listener must be a RewardVideoAdManager, because it is cast without a check here, in
    // onAdLoaded and in reportFailure.
    if (TextUtils.isEmpty(config.getAds_id())) {
      if (listener != null) {
        ((RewardVideoAdManager) listener).startLoad();
      }
      return;
    }
    String adId = config.getAds_id();
    this.rewardVideoAd = new RewardVideoAd(this.context, adId, new RewardVideoAd.RewardVideoAdListener() {
      @Override
      public void onAdShow() {
        AdLog.log("");

        if (eventListener != null) {
          eventListener.onAdShow();
        }

        // Counts the show for this config before the view is reported.
        AdSdkUtils.incrementRewardShowCount(context, config);

        if (config != null) {
          AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "", new String[]{});
        }
      }

      @Override
      public void onAdClick() {
        AdLog.log("");

        if (eventListener != null) {
          eventListener.onAdClick();
        }

        if (config != null) {
          AdSdkUtils.reportClick(config.getSessionId(), "1", "5", null, config.getPlanId(), config.getAds_id(), "", "", adParam.getScene());
        }
      }

      @Override
      public void onAdClose(float playProgress) {
        AdLog.log("");

        if (eventListener != null) {
          eventListener.onAdClose();
        }
      }

      @Override
      public void onVideoDownloadSuccess() {

      }

      @Override
      public void playCompletion() {
        AdLog.log("bd reward wf:onVideoComplete");

        if (eventListener != null) {
          eventListener.onVideoComplete();
        }
      }

      @Override
      public void onVideoDownloadFailed() {
        AdLog.log("bd reward wf:onVideoError");

        if (eventListener != null) {
          eventListener.onVideoError();
        }
      }

      @Override
      public void onAdSkip(float playProgress) {
        AdLog.log("");

        if (eventListener != null) {
          eventListener.onSkippedVideo();
        }
      }

      @Override
      public void onAdFailed(String msg) {
        if (cancelTimeout()) {
          // A null or empty msg is reported as an empty string, and the code passed on is always
          // -1.
          String message = ("" + msg);
          if (TextUtils.isEmpty(msg)) {
            message = "";
          }
          AdLog.log("bd reward wf:onerror-code:" + AdSdkUtils.concatToInt("13", -1) + "-message:" + message);
          reportFailure(BaiduRewardAd.this, config, listener, -1 + "", message);
        }
      }

      @Override
      public void onAdLoaded() {
        if (cancelTimeout()) {
          AdLog.log("bd reward wf:onRewardVideoAdLoad");
          if (listener != null) {
            ((RewardVideoAdManager) listener).onSdkLoaded(config, BaiduRewardAd.this);
          }
        }
      }

      @Override
      public void onRewardVerify(boolean verify) {
        AdLog.log("bd reward wf:onReward");

        if (eventListener != null) {
          eventListener.onReward(verify);
        }
      }
    });
    this.rewardVideoAd.setDownloadAppConfirmPolicy(1);

    // The timer is armed before the query report and the load, so it exists before any SDK
    // callback can call cancelTimeout.
    startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
      @Override
      public void onTimeout() {
        AdLog.log("bd reward wf:timeout");
        reportFailure(BaiduRewardAd.this, config, listener, "unknow", "timeout");
      }
    });

    AdSdkUtils.reportQuery(config.getSessionId(), "1", "5", null, config.getPlanId(), config.getAds_id(), "", adParam.getScene());
    this.rewardVideoAd.load();
  }

  /**
   * Tells the manager to try the next source first, then reports the failed fill. The scene falls
   * back to "default" when adParam is null.
   */
  public static void reportFailure(BaiduRewardAd rewardAd, AdSdkConfigModel config, AdLoadListener listener, String code, String message) {
    if (listener != null) {
      ((RewardVideoAdManager) listener).startLoad();
    }
    AdSdkUtils.reportFill(config.getSessionId(), "1", "5", null, config.getPlanId(), config.getAds_id(), "", code, message, rewardAd.adParam != null ? rewardAd.adParam.getScene() : "default");
  }

  @Override
  public void addRewardListener(RewardAdEventListener rewardListener) {
    // Replaces any earlier listener. Events raised while it is null are only logged and reported.
    this.eventListener = rewardListener;
  }

  @Override
  public void removeRewardListener(RewardAdEventListener rewardListener) {

  }
}
