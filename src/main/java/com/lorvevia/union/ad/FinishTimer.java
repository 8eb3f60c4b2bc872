/*
 * Countdown that ignores its ticks; when it runs out it calls owner.cancelTimer() and then
 * callback.onTimeout().
 */
package com.lorvevia.union.ad;

import android.os.CountDownTimer;

public class FinishTimer extends CountDownTimer {
    public final AdWaterfall owner;
    public final TimeoutCallback callback;

    public FinishTimer(AdWaterfall owner, long millisInFuture, long countDownInterval, TimeoutCallback callback) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // The owner is told through cancelTimer before the timeout callback fires.
        owner.cancelTimer();
        callback.onTimeout();
    }

}
