package com.lorvevia.union.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A countdown that can be paused and resumed: start runs it from the time left, pausing (cancelling
 * taskTimer and setting state PAUSE) keeps the time left. When it runs out, the callback's onFinish
 * runs on the main thread.
 */
public class CountdownTimer {
    public final long countDownInterval;
    public long millisLeft;
    public SplashTimeoutCallback callback;
    public volatile TimerState state = TimerState.PAUSE;
    public Timer taskTimer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized void start() {
        if (state == TimerState.START || state == TimerState.FINISH) return;
        state = TimerState.START;
        taskTimer = new Timer();
        long period = Math.min(countDownInterval, Math.max(1L, millisLeft));
        taskTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CountdownTimer.this) {
                    if (state != TimerState.START) return;
                    millisLeft -= period;
                    if (millisLeft > 0) return;
                    state = TimerState.FINISH;
                    CountdownTimer.this.cancel(true);
                }
                mainHandler.post(() -> {
                    if (callback != null) callback.onFinish();
                });
            }
        }, period, period);
    }

    public synchronized void cancel(boolean finish) {
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer.purge();
            taskTimer = null;
        }
        state = finish ? TimerState.FINISH : TimerState.PAUSE;
    }
}
