/*
 * Base for interstitial ad adapters that start loading as soon as they are constructed and report
 * to a waterfall loader. The constructor stores its arguments and calls tryLoad. tryLoad either
 * hands off to the subclass's load or, when the SDK is not ready, tells the loader (cast to
 * WaterfallInterstitialAd) how to proceed. Subclasses arm startTimeout before a request and call
 * cancelTimeout when the SDK answers. Whichever of the timer and the SDK reply clears the timer
 * first decides the outcome.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

public abstract class AbstractInterstitialAd {
    public Context context;
    public AdSdkConfigModel config;
    public AdSdkConfigModel backupConfig;
    public AdMarker loadCallback;
    public LorveviaAdParam adParam;

    /**
     * Holds the single pending request timer; it is null when no timeout is armed, and
     * cancelTimeout then returns false.
     */
    public CountDownTimer timeoutTimer;

    public AbstractInterstitialAd(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdMarker loadCallback) {
        this.context = context;
        this.config = config;
        this.backupConfig = backupConfig;
        this.loadCallback = loadCallback;
        this.adParam = adParam;

        // A subclass's field initialisers and constructor body run only after this call returns,
        // so load must not rely on them.
        tryLoad();
    }

    public final void tryLoad() {
        // When the SDK is not ready, no request is made. A FullScreenVideoInterstitialAd calls
        // notifyLoaded on the loader, and any other subclass calls continueLoading; with a null
        // loadCallback nobody is told.
        if (isSdkReady() == false) {
            if (loadCallback != null) {
                AdLog.log(getClass().getSimpleName() + "");
                if (this instanceof FullScreenVideoInterstitialAd) {
                    ((WaterfallInterstitialAd) loadCallback).notifyLoaded();
                } else {
                    ((WaterfallInterstitialAd) loadCallback).continueLoading();
                }
            }

            return;
        }

        load(config, backupConfig, adParam, loadCallback);
    }

    /**
     * Replaces any running timer with one that fires once after requestTimeout milliseconds; for
     * example, a configured 0 or -1 becomes 2000 ms. The 1000 ms tick does nothing because onTick
     * is empty.
     */
    public void startTimeout(long requestTimeout, TimeoutCallback callback) {
        if (requestTimeout <= 0) {
            // default timeout when none is configured
            requestTimeout = 2000;
        }

        try {
            cancelTimeout();
            timeoutTimer = new CountDownTimer(requestTimeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Clearing the timer first makes a late SDK callback's cancelTimeout return
                    // false, so that reply is ignored.
                    cancelTimeout();
                    callback.onTimeout();
                }
            };
            timeoutTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a pending timer was stopped; callers use this to claim the single
     * outcome of a request.
     */
    public boolean cancelTimeout() {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public abstract boolean isSdkReady();

    public abstract void load(AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam adParam, AdMarker loadCallback);

    public abstract void show(Activity activity);

    public abstract boolean isReady();

    public abstract void setInteractionListener(InterstitialAdEventListener interactionListener);

    public abstract void destroy();
}
