/*
 * Base for ad-network adapters. The constructor stores context, configs, params and listener, then
 * runs init, which calls load or, when the network SDK is not initialized, passes control back to
 * the listener cast as RewardVideoAdManager. startTimeout and cancelTimeout share one
 * CountDownTimer, so a timeout fires at most once and a later cancel reports whether the load
 * finished first.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public abstract class BaseAd {
    public Context context;
    public LorveviaAdParam adParam;
    public AdSdkConfigModel config, backupConfig;
    public AdLoadListener listener;
    public CountDownTimer timer;

    public final void init() {
        // Without an initialized SDK, CsjRewardAd calls notifyReady and other adapters ask the
        // manager to startLoad; with a null listener nothing happens.
        if (!isInitialized()) {
            if (listener == null) {
                return;
            }
            AdLog.log(this.getClass().getSimpleName() + "adn 没有初始化");
            if (this instanceof CsjRewardAd) {
                ((RewardVideoAdManager)listener).notifyReady();
            } else {
                ((RewardVideoAdManager)listener).startLoad();
            }
            return;
        }
        load(config, backupConfig, adParam, listener);
    }

    /**
     * init runs inside this constructor, so fields that a subclass assigns in its own constructor
     * are not yet set when isInitialized or load first run.
     */
    public BaseAd(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadListener listener) {
        this.context = context;
        this.config = config;
        this.backupConfig = backupConfig;
        this.listener = listener;
        this.adParam = adParam;
        init();
    }

    public void startTimeout(long timeout, final TimeoutCallback callback) {
        // A timeout of zero or less falls back to 2000 ms; for example, 0 becomes a 2 s timer.
        if (timeout <=0) {
            timeout = 2 * 1000;
        }

        try {
            // Any earlier timer is cancelled first, so only one timeout is pending at a time.
            cancelTimeout();
            timer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Clearing the timer before calling back makes any later cancelTimeout return
                    // false, which load callbacks use to ignore late results.
                    cancelTimeout();
                    callback.onTimeout();
                }
            };
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void show(Activity activity);

    public abstract void load(AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdLoadListener listener);

    public abstract boolean isAvailable();

    public abstract void destroy();

    public abstract void addRewardListener(RewardAdEventListener listener);

    /**
     * Cancels the pending timeout; returns true only if a timer was still running.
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

    public abstract void removeRewardListener(RewardAdEventListener listener);

    public abstract boolean isInitialized();

}
