/*
 * Checks two timer kinds. TimerManager's countdowns run on the main looper and are driven by
 * idling it. GameTimer runs only the timers that are due when runDueTimers is called.
 */
package com.wx.desktop.common.timer

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    @Test
    fun countdownTimersFireOnceOrRepeatAndPauseKeepsTheRest() {
        val manager = TimerManager()
        var once = 0
        var repeat = 0
        manager.addTimer(1000, false) { once++ }
        manager.addTimer(400, true) { repeat++ }
        val looper = shadowOf(Looper.getMainLooper())

        // In 1300 ms the 1000 ms one-shot fires once, and the 400 ms repeater fires at 400, 800
        // and 1200, three times.
        looper.idleFor(Duration.ofMillis(1300))
        assertEquals(1, once)
        assertEquals(3, repeat)

        manager.pauseAll()
        // Paused timers must not fire while the looper runs on.
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(3, repeat)
        manager.cancelAll()
    }

    @Test
    fun gameTimersRunWhenDueAndOneShotsAreRemoved() {
        val timer = GameTimer()
        var once = 0
        var repeat = 0
        timer.addTimer(0) { once++ }
        timer.addRepeatableTimer(0, true) { repeat++ }
        // The short sleeps make the 0 ms timers due before each runDueTimers; the one-shot is
        // dropped after its first run, while the repeater runs both times.
        Thread.sleep(5)
        timer.runDueTimers()
        Thread.sleep(5)
        timer.runDueTimers()

        assertEquals(1, once)
        assertEquals(2, repeat)
    }
}
