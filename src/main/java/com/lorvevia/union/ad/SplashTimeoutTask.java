/*
 * Adapts SplashTimeoutCallback to a TimeoutCallback. onFinish first cancels and clears the owner's
 * timer, then runs the timeout action; in SplashAdLoader that action reports failure code 4 and
 * sets timedOut.
 */
package com.lorvevia.union.ad;

public class SplashTimeoutTask implements SplashTimeoutCallback {

    /**
     * 计时任务主人
     * */
    public final SplashAdLoader owner;
    /**
     * 计时任务回调
     * */
    public final TimeoutCallback timeoutCallback;

    public SplashTimeoutTask(SplashAdLoader owner, TimeoutCallback timeoutCallback) {
        this.owner = owner;
        this.timeoutCallback = timeoutCallback;
    }

    @Override
    public void onFinish() {
        owner.cancelTimer();
        timeoutCallback.onTimeout();
    }
}
