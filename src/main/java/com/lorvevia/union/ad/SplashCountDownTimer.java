/*
 * Android CountDownTimer that ignores ticks. When it finishes, it first calls cancelTimer on the
 * NativeExpressAdLoader it was given, then fires the TimeoutCallback.
 */
package com.lorvevia.union.ad;

import android.os.CountDownTimer;

public class SplashCountDownTimer extends CountDownTimer {
    public final TimeoutCallback callback;
    public final NativeExpressAdLoader listener;

    public SplashCountDownTimer(NativeExpressAdLoader observer, long millisInFuture, long countDownInterval, TimeoutCallback callback) {
        super(millisInFuture, countDownInterval);
        this.listener = observer;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        this.listener.cancelTimer();
        this.callback.onTimeout();
    }
}
