/*
 * Holds the inputs for one splash ad load in public fields and starts loading from the constructor
 * through dispatchLoad. Subclasses decide whether they can load and how to load, show and release.
 * When a subclass cannot load, the shared session is told either to resume or that this loader
 * failed. cancelTimeout and getRequestTimeout give subclasses a shared timer and a timeout value
 * taken from the primary config.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public abstract class BaseSplashAd {
    public Context context;
    public AdSdkConfigModel primaryConfig;
    public AdSdkConfigModel fallbackConfig;
    public SplashAdCallback session;
    public LorveviaAdParam adParam;
    public ViewGroup container;
    public SplashAdListener adListener;
    public CountDownTimer countDownTimer;

    public BaseSplashAd(
            Context context,
            AdSdkConfigModel primaryConfig,
            AdSdkConfigModel fallbackConfig,
            SplashAdCallback callBack,
            LorveviaAdParam adParam,
            ViewGroup container,
            SplashAdListener adListener) {

        this.context = context;
        this.primaryConfig = primaryConfig;
        this.fallbackConfig = fallbackConfig;
        this.session = callBack;
        this.adParam = adParam;
        this.container = container;
        this.adListener = adListener;

        // Loading starts inside the superclass constructor, so a subclass's canLoad and loadAd run
        // before that subclass's own field initializers and constructor body.
        dispatchLoad();
    }

    /**
     * Returns true only when a timer existed and was cancelled. Clearing the field makes a second
     * call return false.
     */
    public boolean cancelTimeout() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public long getRequestTimeout() {
        // A missing config or a non-positive timeout falls back to 3000. For example, a config
        // timeout of 0 yields 3000.
        if(primaryConfig != null && primaryConfig.getRequest_timeout() > 0) {
            return primaryConfig.getRequest_timeout();
        }

        return 3000L;
    }

    public abstract boolean canLoad();
    public abstract void loadAd(AdSdkConfigModel primaryConfig,
                                AdSdkConfigModel fallbackConfig,
                                LorveviaAdParam adParam,
                                SplashAdCallback callBack);
    public abstract void release();
    public abstract void showAd();

    public final void dispatchLoad() {
        if(!canLoad()) {
            // The session must be a SplashAdLoader, or the casts below throw ClassCastException. A
            // CsjSplashAdLoader resumes the session, while any other loader reports failure.
            if (session != null) {
                AdLog.log(getClass().getSimpleName() + "");
                if (this instanceof CsjSplashAdLoader) {
                    ((SplashAdLoader)session).resume();
                } else {
                    ((SplashAdLoader)session).onLoaderFail();
                }
            }
            return;
        }

        loadAd(primaryConfig, fallbackConfig, adParam, session);
    }
}
