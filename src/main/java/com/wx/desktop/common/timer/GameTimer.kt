/*
 * Keeps timers in a map keyed by int id, each with an absolute wall-clock end time, and fires the
 * due ones whenever the host calls runDueTimers. Kotlin timers get ids from the shared counter,
 * while script timers come with a caller-chosen id and forward that id to the OnTickListener
 * bridge when they fire. After firing, non-repeating timers are removed and repeating ones are
 * rescheduled through updateEndTime.
 */
package com.wx.desktop.common.timer

import java.util.concurrent.ConcurrentHashMap
import logging.Logger3

class GameTimer {

    @Volatile
    private var timerCounter = 0

    /**
     * The concurrent map lets add and remove calls run while runDueTimers iterates, without a
     * ConcurrentModificationException.
     */
    private var timers = ConcurrentHashMap<Int, TimerState>()

    private var nativeEventBridge: OnTickListener? = null
    /**
     * A scratch list reused by each run, so removal waits until iteration ends.
     */
    private var expiredIds: MutableList<Int> = ArrayList()

    fun reset() {
        timers.clear()
        nativeEventBridge = null
    }

    fun nextTimerId():Int {
        // Increments before returning, as addRepeatableTimer does, so the two
        // never hand out the same id.
        return ++timerCounter
    }


    fun addTimer(duration: Long, callback: () -> Unit): Int {
        return addRepeatableTimer(duration, false, callback)
    }

    fun addRepeatableTimer(
        duration: Long, repeating: Boolean, callback: () -> Unit
    ): Int {
        // Incremented before use, so the first timer gets id 1.
        timerCounter++

        val timerState = TimerState().apply {

            this.duration = duration
            this.callback = callback
            isRepeating = repeating

            endTime = System.currentTimeMillis() + duration
        }

        timers[timerCounter] = timerState
        return timerCounter
    }
    /**
     * The caller picks the id, so a timer already stored under that id, counter-issued ones
     * included, is replaced.
     */
    fun addJsTimer(timerId: Int, duration: Long, repeating: Boolean) {
        val timerState = TimerState().apply {
            this.duration = duration
            this.callback = {
                // Forward this event to JNI
                val bridge = nativeEventBridge
                if (bridge == null) {
                    Logger3.e("GameTimer", "addJsTimer: EngineManager.get NULL")
                } else {
                    bridge.onTick(timerId)
                }
            }
            this.isRepeating = repeating
            this.endTime = System.currentTimeMillis() + duration
        }

        timers[timerId] = timerState
    }

    fun removeTimer(timerId: Int) {
        timers.remove(timerId)
    }

    /** Drops every timer; unlike reset, the bridge to the script stays. */
    fun clearTimers() {
        timers.clear()
    }

    fun setNativeEventBridge(nativeEventBridge: OnTickListener) {
        this.nativeEventBridge = nativeEventBridge
    }

    /**
     * Fires only timers whose end time is strictly before now, e.g. a 0 ms timer added at t=1000
     * fires on a run at t=1001 or later.
     */
    fun runDueTimers() {
        expiredIds.clear()

        val currentTimestamp = System.currentTimeMillis()

        timers.forEach { (id, timer) ->
            if (timer.endTime < currentTimestamp) {
                val callback = timer.callback

                callback?.invoke()
                if (timer.isRepeating) {
                    // Repeating timers stay in the map and are rescheduled from this run's
                    // timestamp, not from their old end time.
                    timer.updateEndTime(currentTimestamp)
                } else {
                    expiredIds.add(id)
                }
            }
        }
        expiredIds.forEach {
            timers.remove(it)
        }
    }


}
