/*
 * Keeps CountdownTimers keyed by ids it hands out and applies cancel, pause and resume to all of
 * them. pauseAll and resumeAll pass one shared timestamp to every timer. A one-shot timer calls
 * removeTimer itself after it fires.
 */
package com.wx.desktop.common.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimerManager {
    private final Map<Long, CountdownTimer> timers = new ConcurrentHashMap<>();

    private long lastId = 0;

    /**
     * Ids count up from 1, so the lookup normally misses and a new timer is built. start then
     * resets it again, and schedule posts its first message. The returned id is the value
     * removeTimer expects.
     */
    public long addTimer(int duration, boolean repeating, TimerCallback callback) {
        lastId += 1;

        CountdownTimer timer = timers.get(lastId);
        if (timer == null) {
            timer = new CountdownTimer(this, lastId, duration, repeating, callback);
            timers.put(lastId, timer);
        }
        timer.start(this, lastId, duration, repeating, callback);
        timer.schedule();
        return lastId;
    }

    public void cancelAll() {
        for (CountdownTimer timer : timers.values()) {
            if (timer != null) {
                timer.cancel();
            }
        }
        timers.clear();
    }

    public void pauseAll() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<Long, CountdownTimer> entry : timers.entrySet()) {
            CountdownTimer timer = entry.getValue();
            if (timer != null) {
                timer.pause(currentTime);
            }
        }
    }

    public void removeTimer(Long timerId) {
        final CountdownTimer timer = timers.get(timerId);
        if (timer != null) {
            timer.cancel();
        }
        // The entry is removed even when no timer was found, so repeated calls do no harm.
        timers.remove(timerId);
    }

    public void resumeAll() {
        final long currentTime = System.currentTimeMillis();
        for (Map.Entry<Long, CountdownTimer> entry : timers.entrySet()) {
            final CountdownTimer timer = entry.getValue();
            if (timer != null) {
                timer.resume(currentTime);
            }
        }
    }
}
