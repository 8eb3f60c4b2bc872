package com.wx.desktop.common.timer;

import kotlin.Unit;

/**
 * Plain holder for a timer's duration, absolute end time, callback and running flag; it has no
 * scheduling logic.
 */
public final class TimerState {
    private long duration;
    private long endTime;
    private kotlin.jvm.functions.Function0<Unit> callback;
    private boolean running;

    public final kotlin.jvm.functions.Function0<Unit> getCallback() {
        return this.callback;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Set duration first. Example: now 10000, duration 3000 gives endTime 13000.
     */
    public final void updateEndTime(long now) {
        this.endTime = now + this.duration;
    }

    public final void setCallback(kotlin.jvm.functions.Function0<Unit> function0) {
        this.callback = function0;
    }

    public final void setDuration(long j) {
        this.duration = j;
    }

    public final void setEndTime(long j) {
        this.endTime = j;
    }

    public final void setRunning(boolean z) {
        this.running = z;
    }
}
