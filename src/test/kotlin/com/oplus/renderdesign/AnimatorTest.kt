/*
 * Drives animators by hand, one frame at a time at chosen timestamps in milliseconds, and checks
 * the values they write to an ImageElement. Each test builds an animator, adds its target, calls
 * start, reverse, pause or resume, then reads opacity or translateX after the frames it passes in;
 * no real clock is involved.
 */
package com.oplus.renderdesign

import com.oplus.renderdesign.animator.AlphaAnimator
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.animator.TranslateAnimator
import com.oplus.renderdesign.element.ImageElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimatorTest {

    /** One frame as the display controller runs it. */
    private fun frame(animator: BaseAnimator, time: Long) {
        // updateTime runs only while needUpdate is true, so a stopped animator is left alone.
        if (animator.needUpdate()) animator.updateTime(time)
    }

    /**
     * Opacity goes from 0.2 to 1.0 over 100 ms, so progress p gives 0.2 + 0.8 * p.
     */
    private fun alphaAnimator(element: ImageElement) = AlphaAnimator().apply {
        setStartFrame(0.2f)
        setEndFrame(1.0f)
        duration = 100
        addTarget(element)
    }

    @Test
    fun alphaAnimatorWaitsForItsDelayThenRunsToTheEnd() {
        val element = ImageElement("img")
        val animator = alphaAnimator(element).apply { delay = 50 }
        animator.start()
        frame(animator, 1000)
        frame(animator, 1040)
        // Still inside the 50 ms delay counted from the first frame at 1000, so the element keeps
        // its opacity of 1.
        assertEquals(1f, element.opacity, 0.001f)
        frame(animator, 1050)
        assertEquals(0.2f, element.opacity, 0.001f)
        // 50 ms past the delay is half of 100: 0.2 + 0.8 * 0.5 = 0.6; by 1160 time has run past
        // the end, so the value holds at 1 and the animator stops.
        frame(animator, 1100)
        assertEquals(0.6f, element.opacity, 0.001f)
        frame(animator, 1160)
        assertEquals(1f, element.opacity, 0.001f)
        assertEquals(BaseAnimator.STOPPED, animator.animatorState)
        assertFalse(animator.needUpdate())
    }

    @Test
    fun reversePlaysFromTheEndFrame() {
        val element = ImageElement("img")
        val animator = alphaAnimator(element)
        animator.reverse()
        frame(animator, 0)
        frame(animator, 25)
        // Reversed, 25 ms in is 0.75 of the way from the start frame: 0.2 + 0.8 * 0.75 = 0.8.
        assertEquals(0.2f + 0.8f * 0.75f, element.opacity, 0.001f)
    }

    @Test
    fun pauseHoldsTheFrameAndResumeContinuesWithoutTheGap() {
        val element = ImageElement("img")
        val animator = alphaAnimator(element)
        animator.start()
        frame(animator, 0)
        frame(animator, 50)
        animator.pause()
        frame(animator, 60)
        frame(animator, 500)
        assertEquals(0.6f, element.opacity, 0.001f)
        animator.resume()
        frame(animator, 560)
        // 0.68 is 60 ms of progress, far below the 560 ms since the first frame, so the paused
        // stretch is not counted.
        assertEquals(0.2f + 0.8f * 0.6f, element.opacity, 0.001f)
        assertTrue(animator.animatorState < BaseAnimator.PAUSE)
    }

    @Test
    fun loopWithIntervalHoldsTheEndFrameThenRepeats() {
        val element = ImageElement("img")
        val animator = TranslateAnimator().apply {
            setStartFrame(0f, 0f, 0f)
            setEndFrame(100f, 0f, 0f)
            duration = 100
            interval = 50
            loop = true
            addTarget(element)
        }
        animator.start()
        frame(animator, 0)
        // A cycle is 100 ms of motion plus a 50 ms hold; at 120 the hold keeps x at 100, and at
        // 160 the second cycle is 10 ms in, so x is 10.
        frame(animator, 120)
        assertEquals(100f, element.translateX, 0.001f)
        frame(animator, 160)
        assertEquals(10f, element.translateX, 0.001f)
    }

    @Test
    fun loopInReverseModeGoesBackAndForth() {
        val element = ImageElement("img")
        val animator = TranslateAnimator().apply {
            setStartFrame(0f, 0f, 0f)
            setEndFrame(100f, 0f, 0f)
            duration = 100
            loop = true
            repeatMode = BaseAnimator.REPEAT_MODE_REVERSE
            addTarget(element)
        }
        animator.start()
        frame(animator, 0)
        frame(animator, 50)
        assertEquals(50f, element.translateX, 0.001f)
        // The second pass runs back from the end: 25 ms into it gives 100 - 25 = 75, and with loop
        // set the animator is still running.
        frame(animator, 125)
        assertEquals(75f, element.translateX, 0.001f)
        assertEquals(BaseAnimator.RUNNING, animator.animatorState)
    }
}
