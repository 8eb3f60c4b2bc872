/*
 * Wraps a float ValueAnimator built from a PendantAnimation's values, duration, interpolator and
 * loop count. The constructor's block runs once with the new animator, so callers can attach
 * listeners before start. start and cancel switch to the main thread. The end listener stays
 * silent after cancel, and update callbacks are throttled to about 30 per second. If building the
 * animator fails, it stays null and every method does nothing.
 */
package com.misadex.ipspace.pd.view.helper

import android.animation.Animator
import android.animation.ValueAnimator
import com.misadex.ipspace.pd.jsapi.bridge.dto.JsInterpolator
import com.misadex.ipspace.pd.jsapi.bridge.dto.PendantAnimation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class SpineAnimator(
    private val param: PendantAnimation, // 该动画参数
    block: SpineAnimator.(animator: ValueAnimator) -> Unit
) {

    companion object {

        const val TAG = "SpineAnimator"
        private const val UPDATE_INTERVAL_MS = 32L // 32ms ≈ 30fps，用于限制动画进度回调频率

    }


    private var animator: ValueAnimator? = null // 动画对象
    private var lastUpdateTime: Long = 0 // 上一次回调时间
    private var cancelled = false // 是否被取消

    /**
     * Any exception while building the animator, or from the block, is only logged. This leaves
     * the object usable but inert.
     */
    init {
        try {
            animator = ValueAnimator.ofFloat(*param.values).apply {
                duration = param.duration.toLong()
                interpolator = with(JsInterpolator) { param.interpolator.asInterpolator() }
                // repeatCount counts extra plays, so a loopCount of 2 plays three times. A
                // loopCount of 0 or less keeps the default and plays once.
                if (param.loopCount > 0) {
                    repeatCount = param.loopCount
                    repeatMode = ValueAnimator.RESTART // 表示循环时从头开始播放（即正向循环）
                }
            }
            animator?.let {
                block.invoke(this, it)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "initialize animator error: " + e.message, e)
        }

    }

    /**
     * 在主线程取消动画，取消后不再回调结束事件
     */
    suspend fun cancel() {
        // The flag is set before cancelling, because ValueAnimator.cancel also fires
        // onAnimationEnd; without the flag, end listeners would run on cancel.
        cancelled = true
        withContext(Dispatchers.Main) {
            animator?.cancel()
        }
    }

    fun addEndListener(block: (Animator) -> Unit) {
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    block(animation)
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Returns the listener so the caller can remove it later, or null when no animator exists.
     */
    fun addStartListener(block: (Animator) -> Unit): Animator.AnimatorListener? {
        val anim = animator ?: return null
        val listener = StartListener(block)
        anim.addListener(listener)
        return listener
    }

    fun addUpdateListener(block: (Float) -> Unit) {
        animator?.addUpdateListener {
            val now = System.currentTimeMillis()
            // lastUpdateTime starts at 0, so the first frame always passes. After that, frames
            // arriving 16 ms later are dropped and one at 33 ms passes. The final value can
            // therefore be skipped.
            if (now - lastUpdateTime >= UPDATE_INTERVAL_MS) {
                lastUpdateTime = now
                // The cast holds because the animator was built with ofFloat.
                val value = it.animatedValue as Float
                block(value)
            }
        }
    }

    suspend fun start() {
        withContext(Dispatchers.Main) {
            animator?.start()
        }
    }

    /**
     * Forwards only the start event; the other callbacks do nothing.
     */
    class StartListener(private val block: (Animator) -> Unit) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            block(animation)
        }

        override fun onAnimationEnd(animation: Animator) {

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }

    }

}
