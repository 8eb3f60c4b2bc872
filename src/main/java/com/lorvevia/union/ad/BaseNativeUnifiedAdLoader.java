/*
 * Base for native ad loaders in a waterfall. The constructor stores its inputs and then calls
 * startLoad, so building an instance already starts the load. Subclasses decide through
 * isConfigValid whether loadAd runs. When the config is not valid, the callback is moved on
 * instead. scheduleTimeout and cancelTimeout share the timer field: at most one countdown is
 * pending, and cancelTimeout reports whether one was still pending.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

//广告调度基类
public abstract class BaseNativeUnifiedAdLoader {
    public Context context;
    public AdSdkConfigModel primaryConfig;
    public AdSdkConfigModel fallbackConfig;
    public LorveviaAdParam adParam;
    public AdListenerMarker callback;
    public NativeUnifiedAdListener nativeListener;

    //判断配置能否加载广告
    public abstract boolean isConfigValid();

    //加载广告
    public abstract void loadAd(AdSdkConfigModel primaryConfigModel,
                                AdSdkConfigModel fallbackConfigModel,
                                LorveviaAdParam adParam, AdListenerMarker callback);

    public final void startLoad() {
        // With no usable config, nothing is requested. A non-null callback must be an AdWaterfall,
        // or the cast throws ClassCastException.
        if (isConfigValid()) {
            loadAd(primaryConfig, fallbackConfig, adParam, callback);
        } else {
            if (callback != null) {
                AdLog.log(getClass().getSimpleName() + "");
                // NativeUnifiedAdLoader instances hand over cached ads. Every other loader
                // advances the waterfall.
                if (this instanceof NativeUnifiedAdLoader) {
                    ((AdWaterfall) callback).deliverCachedAds();
                } else {
                    ((AdWaterfall) callback).continueWaterfall();
                }
            }
        }
    }

    /**
     * The fields are assigned before startLoad, which reads them.
     */
    public BaseNativeUnifiedAdLoader(Context context, AdSdkConfigModel primaryConfig,
                   AdSdkConfigModel fallbackConfig, LorveviaAdParam adParam, AdListenerMarker callback, NativeUnifiedAdListener nativeListener) {
        this.context = context;
        this.primaryConfig = primaryConfig;
        this.fallbackConfig = fallbackConfig;
        this.adParam = adParam;
        this.callback = callback;
        this.nativeListener = nativeListener;
        startLoad();
    }

    public CountDownTimer timer;

    public void scheduleTimeout(long timeout, final TimeoutCallback timeoutCallback) {
        // A zero or negative timeout becomes 2000 ms. For example, a timeout of 0 fires after two
        // seconds.
        if (timeout <= 0) {
            timeout = 2000; // 默认2s
        }
        try {
            // Any earlier countdown is cancelled first, so only the newest timeout can fire.
            cancelTimeout();
            // The one-second ticks do nothing. Only onFinish matters.
            timer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The timer is cleared before the callback runs, so a cancelTimeout call
                    // afterwards returns false.
                    cancelTimeout();
                    timeoutCallback.onTimeout();
                }
            };
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when a countdown was pending and is now cancelled. It returns false once
     * the countdown has fired or when none was scheduled.
     */
    public boolean cancelTimeout() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
