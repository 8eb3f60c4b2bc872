/*
 * Runs one countdown on an Android Handler. When the delay ends it calls a TimerCallback, then
 * either rearms itself or removes itself from its TimerManager. start only records the settings;
 * schedule must be called to post the message. pause saves the time left and cancels, and resume
 * posts again with that remainder. The Handler takes the Looper of the thread that constructs the
 * timer, so callbacks run on that thread.
 */
package com.wx.desktop.common.timer;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import logging.Logger3;

public class CountdownTimer {
    long startTime;
    long remainingTime; // 剩余时间
    boolean repeating; // 是否循环
    long totalDuration; // 总的时间
    long timerId;
    TimerManager manager;
    private TimerHandler handler;

    public CountdownTimer(TimerManager manager, final long timerId, long duration, final boolean repeating, final TimerCallback callback) {
        start(manager, timerId, duration, repeating, callback);
    }

    public void start(final TimerManager manager, final long timerId, long duration, final boolean repeating, final TimerCallback callback) {
        this.manager = manager;
        this.startTime = System.currentTimeMillis();
        this.remainingTime = duration;
        this.repeating = repeating;
        this.totalDuration = duration;
        this.timerId = timerId;

        if (handler == null) {
            handler = new TimerHandler(this, callback);
        } else {
            // When the timer is reused, any message still pending is cleared so the old run cannot
            // fire with the new callback.
            cancel();
            handler.bind(this, callback);
        }
    }

    void onFire() {
        if (repeating) {
            startTime = System.currentTimeMillis();
            remainingTime = totalDuration;
            schedule();
        } else {
            manager.removeTimer(timerId);
        }
    }

    public void pause(long currentTime) {
        // Example: started at 1000 with 5000 left and paused at 3000, the end is 6000 and 3000
        // remains; pausing after the end clamps the remainder to 0.
        long endTime = remainingTime + startTime;
        remainingTime = Math.max(endTime - currentTime, 0);
        Logger3.Logger2.d("TimerHandler", "剩余时间:" + remainingTime);
        cancel();
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void resume(long currentTime) {
        startTime = currentTime;
        schedule();
    }

    public void schedule() {
        handler.sendEmptyMessageDelayed(0, remainingTime);
    }

    class TimerHandler extends Handler {
        CountdownTimer owner;
        TimerCallback callback;

        public TimerHandler(CountdownTimer timer, TimerCallback callback) {
            this.bind(timer, callback);
        }

        public void bind(CountdownTimer timer, TimerCallback callback) {
            this.owner = timer;
            this.callback = callback;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The callback runs before onFire, so a one-shot timer is still registered in its
            // manager while the callback runs.
            super.handleMessage(msg);

            if (callback != null) {
                callback.onSuccess();
            }

            owner.onFire();
        }
    }
}
