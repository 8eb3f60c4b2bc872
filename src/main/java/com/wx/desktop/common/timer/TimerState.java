/*
 * Stores a timer's settings with a Kotlin Function0 callback. endTime is an absolute time that the
 * caller either derives through updateEndTime or sets directly.
 */
package com.wx.desktop.common.timer;

import kotlin.Unit;

/**
 * Plain holder for a timer's duration, absolute end time, callback and repeat flag; it has no
 * scheduling logic.
 */
public final class TimerState {
    private long duration;
    private long endTime;
    private kotlin.jvm.functions.Function0<Unit> callback;
    private boolean repeating;

    public final kotlin.jvm.functions.Function0<Unit> getCallback() {
        return this.callback;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final boolean isRepeating() {
        return this.repeating;
    }

    /**
     * Set the duration first: a duration of 500 with now at 1000 gives endTime 1500, while a
     * duration still at 0 makes endTime equal to now.
     */
    public final void updateEndTime(long now) {
        this.endTime = now + this.duration;
    }

    public final void setCallback(kotlin.jvm.functions.Function0<Unit> callback) {
        this.callback = callback;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }
}
