/*
 * Countdown that runs a timeout callback once the load deadline passes, after clearing the owning
 * waterfall's timer reference.
 */
package com.lorvevia.union.ad;

import android.os.CountDownTimer;

public class LoadTimeoutTimer extends CountDownTimer {
    public final WaterfallInterstitialAd owner;
    public final TimeoutCallback timeoutCallback;

    public LoadTimeoutTimer(WaterfallInterstitialAd owner, long millisInFuture, long countDownInterval, TimeoutCallback callback) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.timeoutCallback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // This nulls owner.timeoutTimer before the callback runs, so a later cancelTimeout finds
        // nothing left to cancel.
        owner.cancelTimeout();
        timeoutCallback.onTimeout();
    }
}
