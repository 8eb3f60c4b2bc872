/*
 * Loads native express ads for one ad position by walking its SDK configs as a waterfall under a
 * single overall timeout. loadAds stamps every config with the plan, a session id and a floor
 * price, takes out the sdk_type "1" config for a final mediation step, starts the timer and calls
 * loadNextSdk. Each SDK loader reports back through continueLoading, which tries another config,
 * or through onAdsLoaded with its ads. Results then go to a MediationNativeExpressAd or straight
 * to the listener. The finished flag, set only by the timeout, stops further loading and delivery.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeExpressAdLoader implements AdLoadCallback {
  public final List<BaseAdLoader> adLoaders = new ArrayList<>();
  public final Context context;
  public final AdApiClient apiClient;
  public final LorveviaAdParam adParam;
  public final NativeExpressAdListener listener;
  public List<LorveviaNativeExpressAd> cachedAds;
  public List<LorveviaNativeExpressAd> loadedAds;
  public List<AdSdkConfigModel> adConfigs;
  public AdSdkConfigModel selectedConfig;
  public boolean finished;
  public CountDownTimer timeoutTimer;

  public NativeExpressAdLoader(Context context, AdApiClient apiClient, LorveviaAdParam adParam, NativeExpressAdListener listener) {
    this.context = context;
    this.apiClient = apiClient;
    this.adParam = adParam;
    this.listener = listener;
  }

  public final void loadAds(AdPositionModel position) {
    if (position == null || position.sdk_config == null || position.sdk_config.size() == 0) {
      reportError(2, "广告位配置为空");
      return;
    }
    String planId = position.getPlan_id();
    // One millisecond timestamp serves as the session id for every config in this request.
    String sessionId = System.currentTimeMillis() + "";
    double price = position.getFloor_price();
    // A floor price of zero or below is replaced by 30 for every config.
    if (price <= 0) {
      price = 30;
    }
    AdSdkConfigModel sdkConfig = null;
    this.adConfigs = position.sdk_config;
    if (this.adConfigs != null) {
      for (Iterator<AdSdkConfigModel> iterator = this.adConfigs.listIterator(); iterator.hasNext();) {
        AdSdkConfigModel config = iterator.next();
        if (config == null) {
          iterator.remove();
          continue;
        }
        config.setPlanId(planId);
        config.setSessionId(sessionId);
        config.setFloor_price(price);
        // Type "1" configs leave the waterfall list. If there are several, the last one becomes
        // selectedConfig.
        if ("1".equals(config.getSdk_type())) {
          sdkConfig = config;
          iterator.remove();
        }
      }
    }
    selectedConfig = sdkConfig;

    long timeoutMillis = position.getRequest_timeout();
    TimeoutCallback callback = new TimeoutCallback() {
      @Override
      public void onTimeout() {
        finished = true;
        if (listener != null) {
          listener.onError(4, "广告请求超时");
        }
      }
    };

    // A missing or non-positive timeout becomes 4000 ms, and the timer ticks each second. On
    // expiry it sets finished and reports error 4. Any exception while creating or starting the
    // timer is swallowed, and loading goes on without a timeout.
    try {
      cancelTimer();
      if (timeoutMillis <= 0) {
        timeoutMillis = 4 * 1000;
      }
      timeoutTimer = new SplashCountDownTimer(this, timeoutMillis, 1000, callback);
      timeoutTimer.start();
    } catch (Exception ex) {

    }
    loadNextSdk();
  }

  public final void loadNextSdk() {
    if (finished) {
      return;
    }
    AdShowCountCache showCountCache = AdShowCountCache.getInstance(context);
    Map<String, Integer> showCounts = showCountCache.getNativeExpressAdShowCounts();
    // The model is picked from adConfigs against the stored native express show counts. If no
    // model is eligible, the flow skips to the final step with no waterfall config.
    AdSdkConfigModel selectedModel = AdSdkUtils.selectModelWithinLimit(showCounts, this.adConfigs);
    if (selectedModel == null) {
      loadSelectedAd(null);
    } else {
      BaseAdLoader loader;
      String sdkType = selectedModel.getSdk_type();
      // Types 2, 3 and 4 each get their SDK-specific loader, which is kept in adLoaders and
      // reports back through this object as its AdLoadCallback. Any other type creates no loader
      // and runs the selection again.
      if ("2".equals(sdkType)) {
        loader = new CsjNativeExpressAdLoader(context, selectedModel, null, adParam, this, listener);
      } else if ("3".equals(sdkType)) {
        loader = new GdtNativeExpressAdLoader(context, selectedModel, null, adParam, this, listener);
      } else if ("4".equals(sdkType)) {
        loader = new KsNativeExpressAdLoader(context, selectedModel, null, adParam, this, listener);
      } else {
        loadNextSdk();
        return;
      }
      this.adLoaders.add(loader);
    }
  }

  @Override
  public void continueLoading() {
    if (finished) {
      return;
    }
    loadNextSdk();
  }

  public final void reportError(int errorCode, String errorMessage) {
    if (listener != null) {
      listener.onError(errorCode, errorMessage);
    }
  }

  @Override
  public void onAdsLoaded(AdSdkConfigModel config, List<LorveviaNativeExpressAd> ads) {
    if (finished) {
      return;
    }
    this.loadedAds = ads;

    loadSelectedAd(config);
  }

  public final void loadSelectedAd(AdSdkConfigModel config) {
    // With a type "1" config, the outcome goes to MediationNativeExpressAd, which gets that config
    // and the waterfall's config, null when nothing filled. Without one, the ads gathered so far
    // go to the listener.
    if (selectedConfig != null) {
      MediationNativeExpressAd selectedAd = new MediationNativeExpressAd(context, selectedConfig, config, adParam, this, listener);
      this.adLoaders.add(selectedAd);
    } else {
      notifyCachedAds();
    }
  }

  public final void notifyCachedAds() {
    if (finished) {
      return;
    }
    // The timer stops before delivery, so a late timeout cannot report error 4 after ads were
    // handed over.
    cancelTimer();

    // cachedAds takes priority over loadedAds. If neither is non-empty, the listener gets error 3
    // with an empty message.
    if (cachedAds != null && cachedAds.size() > 0) {
      if (listener != null) {
        listener.onNativeExpressAdLoad(cachedAds);
      }
    } else if (loadedAds != null && loadedAds.size() > 0) {
      if (listener != null) {
        listener.onNativeExpressAdLoad(loadedAds);
      }
    } else {
      reportError(3, "");
    }
  }

  public final void cancelTimer() {
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }

}
