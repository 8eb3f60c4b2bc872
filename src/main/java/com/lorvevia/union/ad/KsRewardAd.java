/*
 * Wraps one KsAdSDK rewarded video as a BaseAd in the RewardVideoAdManager waterfall. load builds
 * a KsScene from the numeric ad id, arms a timeout, reports the query and asks the SDK's load
 * manager for rewarded ads. An error or timeout reports a failed fill and makes the manager try
 * the next source. A non-empty result keeps the first ad and hands this object to onSdkLoaded.
 * addRewardListener attaches interaction callbacks afterwards, and each ad shows at most once
 * because show sets rewardShown, after which isAvailable stays false.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

import java.util.List;

public class KsRewardAd extends BaseAd {

  public KsRewardVideoAd rewardAd;
  /**
   * Set only by show and never cleared, so isAvailable is false for good after one show.
   */
  public boolean rewardShown;

  public KsRewardAd(Context context, AdSdkConfigModel config, AdSdkConfigModel adConfig, LorveviaAdParam adParam, AdLoadListener listener) {
    super(context, config, null, adParam, listener);
  }

  @Override
  public boolean isInitialized() {
    return KsSdkInitializer.ksInitialized;
  }

  @Override
  public void addRewardListener(final RewardAdEventListener rewardListener) {
    // The listener is attached only while an ad is loaded, enabled and not yet shown. If called
    // before a successful load or after show, it does nothing and no playback events arrive.
    if (isAvailable()) {
      final AdSdkConfigModel config = this.config;
      this.rewardAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdClicked() {
          AdLog.log("");

          if (rewardListener != null) {
            rewardListener.onAdClick();
          }
          if (config != null) {
            AdSdkUtils.reportClick(config.getSessionId(), "1", "4", null, config.getPlanId(), config.getAds_id(), "", "", KsRewardAd.this.adParam != null ? KsRewardAd.this.adParam.getScene() : "default");
          }
        }

        @Override
        public void onPageDismiss() {
          AdLog.log("");

          if (rewardListener != null) {
            rewardListener.onAdClose();
          }
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
          AdLog.log("ks reward wf:onVideoError");

          if (rewardListener != null) {
            rewardListener.onVideoError();
          }
        }

        @Override
        public void onVideoPlayStart() {
          AdLog.log("");
          
          if (rewardListener != null) {
            rewardListener.onAdShow();
          }
          // The start of playback counts as the show here: the show count is raised and a view is
          // reported, with the scene from the constructor's adParam or "default".
          AdSdkUtils.incrementRewardShowCount(context, config);
          if (config != null) {
            AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(), config.getAds_id(), "", "", KsRewardAd.this.adParam != null ? KsRewardAd.this.adParam.getScene() : "default");
          }
        }

        @Override
        public void onVideoPlayEnd() {
          AdLog.log("ks reward wf:onVideoComplete");

          if (rewardListener != null) {
            rewardListener.onVideoComplete();
          }
        }

        @Override
        public void onVideoSkipToEnd(long time) {
          AdLog.log("ks reward wf:onSkippedVideo");

          if (rewardListener != null) {
            rewardListener.onSkippedVideo();
          }
        }

        @Override
        public void onRewardVerify() {
          AdLog.log("ks reward wf:onReward");

          if (rewardListener != null) {
            // This SDK callback carries no result flag, so the reward is always passed on as
            // verified.
            rewardListener.onReward(true);
          }
        }

        @Override
        public void onRewardStepVerify(int currentStep, int totalStep) {

        }

        @Override
        public void onExtraRewardVerify(int rewardType) {

        }
      });
    }
  }

  @Override
  public void removeRewardListener(RewardAdEventListener rewardListener) {

  }

  @Override
  public void show(Activity activity) {
    if (isAvailable()) {
      this.rewardShown = true;
      // Sound follows adParam's volume setting and is off when adParam is null.
      KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().videoSoundEnable(this.adParam != null ? this.adParam.getVolumeOn() : false).build();
      this.rewardAd.showRewardVideoAd(activity, config);
    }
  }

  @Override
  public boolean isAvailable() {
    if (!this.rewardShown) {
      return rewardAd != null ? rewardAd.isAdEnable() : false;
    }
    return false;
  }

  @Override
  public void destroy() {
    AdLog.log("ks reward wf:onDestroy");
    rewardAd = null;
  }

  @Override
  public void load(final AdSdkConfigModel config, AdSdkConfigModel adConfig, LorveviaAdParam adParam, final AdLoadListener listener) {
    AdUtils.isValid("4");
    if (TextUtils.isEmpty(config.getAds_id())) {
      if (listener != null) {
        ((RewardVideoAdManager) listener).startLoad();
      }
      return;
    }
    // An ad id that is not a number leaves id at 0 after the stack trace is printed, and the
    // request still goes out with that scene.
    long id = 0;
    try {
      id = Long.parseLong(config.getAds_id());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    KsScene scene = new KsScene.Builder(id).build();

    // Armed before the request, so the SDK callbacks below find a timer for cancelTimeout.
    startTimeout(config.getRequest_timeout(), new TimeoutCallback() {
      @Override
      public void onTimeout() {
        AdLog.log("ks reward wf:timeout");
        reportEvent(KsRewardAd.this, config, listener, "unknow", "timeout");
      }
    });

    // The scene here comes from the adParam passed to load, not the one stored by the constructor.
    AdSdkUtils.reportQuery(config.getSessionId(), "1", "4", null, config.getPlanId(), config.getAds_id(), "", adParam.getScene());

    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
      @Override
      public void onError(int code, String msg) {
        if (cancelTimeout()) {
          AdLog.log("ks reward wf:onerror-code:" + AdSdkUtils.concatToInt("12", code) + "-message:" + msg);
          reportEvent(KsRewardAd.this, config, listener, code + "", msg);
        }
      }

      @Override
      public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> ads) {
        if (cancelTimeout()) {
          AdLog.log("ks reward wf:onRewardVideoAdLoad");

          // An empty result moves the manager on without a fill report, unlike onError and the
          // timeout.
          if (ads == null || ads.isEmpty()) {
            if (listener != null) {
              ((RewardVideoAdManager) listener).startLoad();
            }
            return;
          }
          rewardAd = ads.get(0);
          if (listener != null) {

            ((RewardVideoAdManager) listener).onSdkLoaded(config, KsRewardAd.this);
          }
        }
      }

      @Override
      public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> ads) {

      }
    });
  }

  /**
   * Reports the failed fill before telling the manager to load the next source, which is the
   * reverse of the order in BaiduRewardAd.reportFailure.
   */
  public static void reportEvent(KsRewardAd rewardAd, AdSdkConfigModel config, AdLoadListener listener, String code, String msg) {
    AdSdkUtils.reportFill(config.getSessionId(), "1", "4", null, config.getPlanId(), config.getAds_id(), "", code, msg, rewardAd.adParam != null ? rewardAd.adParam.getScene() : "default");
    if (listener != null) {
      ((RewardVideoAdManager) listener).startLoad();
    }
  }
}
