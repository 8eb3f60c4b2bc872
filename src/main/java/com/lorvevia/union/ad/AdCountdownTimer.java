/*
 * A countdown timer that does nothing on ticks and, once its whole duration has run out, calls
 * cancelTimeout on the splash ad it was given and then fires the timeout callback.
 */
package com.lorvevia.union.ad;

import android.os.CountDownTimer;

public class AdCountdownTimer extends CountDownTimer {
    public final TimeoutCallback finishCallback;
    public final BaseSplashAd splashCallback;

    public AdCountdownTimer(BaseSplashAd splashCallback,
                            long millisInFuture, long countDownInterval, TimeoutCallback finishCallback) {
        super(millisInFuture, countDownInterval);
        this.splashCallback = splashCallback;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {

        // This runs before onTimeout, so the splash ad receives its cancelTimeout call first.
        splashCallback.cancelTimeout();
        finishCallback.onTimeout();
    }
}
