/*
 * Base for feed ad loaders. The constructor stores the request inputs and immediately calls
 * startLoad. startLoad either runs the subclass's doLoad or, when the SDK is not available, tells
 * the listener to use cached ads or move on. One CountDownTimer serves as the request timeout.
 * cancelTimeout returns true only while that timer is pending, so an SDK result that arrives after
 * the timeout has fired gets false and is dropped.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.os.CountDownTimer;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

public abstract class BaseAdLoader {

    public Context context;
    public AdSdkConfigModel config;
    public AdSdkConfigModel fallbackConfig;
    public LorveviaAdParam param;
    public AdLoadCallback listener;
    public NativeExpressAdListener adListener;
    public CountDownTimer countDownTimer;

    public BaseAdLoader(Context context,
                        AdSdkConfigModel config,
                        AdSdkConfigModel fallbackConfig,
                        LorveviaAdParam param,
                        AdLoadCallback listener,
                        NativeExpressAdListener adListener) {
        this.context = context;
        this.config = config;
        this.fallbackConfig = fallbackConfig;
        this.param = param;
        this.listener = listener;
        this.adListener = adListener;
        // Because this runs inside the constructor, doLoad executes before any subclass field
        // initializers or constructor body code.
        startLoad();
    }

    public abstract boolean isAvailable();

    public abstract void doLoad(AdSdkConfigModel config, AdSdkConfigModel fallbackConfig, LorveviaAdParam param, AdLoadCallback listener);

    public final void startLoad() {
        if (isAvailable()) {
            doLoad(config, fallbackConfig, param, listener);
        } else {
            if (listener != null) {
                AdLog.log(getClass().getSimpleName() + "");
                // MediationNativeExpressAd loaders fall back to cached ads, and all other loaders
                // skip to the next source. The listener must be a NativeExpressAdLoader, because
                // of the cast.
                if (this instanceof MediationNativeExpressAd) {
                    ((NativeExpressAdLoader) listener).notifyCachedAds();
                } else {
                    ((NativeExpressAdLoader) listener).continueLoading();
                }
            }
        }
    }

    public void loadWithTimeout(long millis, TimeoutCallback callback) {
	    if (millis <= 0) {
		    // A zero or negative timeout becomes 2000 ms.
		    millis = 2000;
	    }
	    try {
			// Cancels any earlier timer, so at most one is pending per loader.
			cancelTimeout();
		    countDownTimer = new CountDownTimer(millis, 1000) {

			    @Override
			    public void onTick(long millisUntilFinished) {
			    }

			    @Override
			    public void onFinish() {
				    // The timer is cleared before the callback runs, so a late SDK callback's
				    // cancelTimeout returns false. Example: with a 3000 ms timeout and an SDK
				    // answer at 3500 ms, only the timeout is reported.
				    cancelTimeout();
				    callback.onTimeout();
			    }
		    };
		    countDownTimer.start();
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }

    public boolean cancelTimeout() {
	    try {
		    if (countDownTimer != null) {
			    countDownTimer.cancel();
			    countDownTimer = null;
			    // Returns true only for the caller that actually stopped a pending timer; later
			    // callers get false.
			    return true;
		    }
	    } catch (Exception e) {
	    }
	    return false;
    }
}
