/*
 * Same shape as the splash countdown: ticks do nothing, and when the timer finishes the reward
 * video manager's cancelTimeout runs before the timeout callback.
 */
package com.lorvevia.union.ad;

import android.os.CountDownTimer;

public class AdTimeoutTimer extends CountDownTimer {
    public final TimeoutCallback finishCallback;
    public final RewardVideoAdManager ownerCallback;

    public AdTimeoutTimer(RewardVideoAdManager owner,
                          long millisInFuture, long countDownInterval, TimeoutCallback finishCallback) {
        super(millisInFuture, countDownInterval);
        this.ownerCallback = owner;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {

        ownerCallback.cancelTimeout();
        finishCallback.onTimeout();
    }
}
