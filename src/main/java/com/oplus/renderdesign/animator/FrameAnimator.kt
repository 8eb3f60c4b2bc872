/*
 * Drives a start-to-end frame transition from timestamps supplied by the caller. The calls start,
 * reverse, pause, resume and stop only set animatorState and raise stateChanged, and the next
 * updateTime call does the timing bookkeeping and sends the matching target callback. Each
 * updateTime then computes the elapsed active time, handles looping, maps that time through the
 * interpolator to a progress value and passes it to onFrameUpdate. Subclasses implement
 * onFrameUpdate using the offsets that resetFrameOffset derives from setStartFrame and
 * setEndFrame.
 */
package com.oplus.renderdesign.animator

import com.sdk.effectfundation.math.MathUtils

/**
 * 帧动画基类，基于通过插值器 在一段时间内将帧从开始状态转移到结束状态
 */
abstract class FrameAnimator : BaseAnimator() {
    /**
     * 启动动画
     */
    private fun startInner() {
        this.animatorState = STARTED
        this.stateChanged = true
    }

    /**
     * 按进度更新动画,如果是正向播放progress 需要顺序增加，如果是倒放播放 progress需要顺序递减
     */
    private fun updateAnimator(progress: Float) {
        // Reverse playback mirrors progress, so 0.25 becomes 0.75. In REPEAT_MODE_REVERSE each
        // loop flips reverse, which alternates the direction.
        onFrameUpdate(if (reverse) 1f - progress else progress)
    }
    /**
     * 按进度更新帧
     */
    abstract fun onFrameUpdate(progress: Float)

    /**
     * 设置开始状态
     */
    abstract fun setStartFrame(vararg v: Float)

    /**
     * 设置结束状态
     */
    abstract fun setEndFrame(vararg v: Float)

    /**
     * 重置帧偏移
     */
    abstract fun resetFrameOffset()

    override fun needUpdate(): Boolean {
        // Returns true while the animator is STARTED or RUNNING. It also returns true once after a
        // pause or stop, so that updateTime can deliver that callback.
        return animatorState < PAUSE || stateChanged
    }

    override fun pause() {
        if (animatorState == RUNNING) {
            animatorState = PAUSE
            stateChanged = true
        }
    }

    override fun resume() {
        if (animatorState == PAUSE) {
            stateChanged = true
            animatorState = RUNNING
        }
    }

    override fun reverse() {
        reverse = true
        startInner()
    }

    override fun start() {
        reverse = false
        startInner()
    }

    override fun stop() {
        animatorState = STOPPED
        stateChanged = true
    }

    override fun updateTime(time: Long) {
        synchronized(targets) {
            if (stateChanged) {
                when (animatorState) {
                    RUNNING -> {
                        if (stateChanged) {
                            stateChanged = false
                            // The PAUSE branch stamped lastUpdateTime, so this line adds the
                            // paused gap. Pausing at 2000 and resuming at 2500 adds 500, which
                            // keeps progress where it stopped.
                            this.pauseDuration += time - lastUpdateTime
                            targets.forEach {
                                it.onAnimatorResume(this)
                            }
                        }
                    }
                    STARTED -> {
                        stateChanged = false
                        startTime = time
                        lastUpdateTime = time
                        // Frames begin only after the delay. Until time reaches runningTime,
                        // runningDuration is negative and neither frame branch runs.
                        runningTime = startTime + delay
                        pauseDuration = 0
                        targets.forEach {
                            it.onAnimatorStart(this)
                        }
                    }
                    PAUSE -> {
                        lastUpdateTime = time
                        stateChanged = false
                        targets.forEach {
                            it.onAnimatorPause(this)
                        }
                        return
                    }
                    STOPPED -> {
                        stateChanged = false
                        targets.forEach {
                            it.onAnimatorStop(this)
                        }
                        return
                    }
                }
                stateChanged = false
            }
            lastUpdateTime = time
            runningDuration = time - runningTime - pauseDuration

            if (loop  && runningDuration >= duration + interval) { //重复执行
                // For example, take duration 1000, interval 200, a start at 0 and no pause. At
                // time 1250, runningTime moves to 1200 and runningDuration becomes 50, so the next
                // cycle carries over the extra 50.
                runningTime += duration + pauseDuration + interval
                runningDuration = time - runningTime
                pauseDuration = 0L
                if (repeatMode == REPEAT_MODE_REVERSE) {
                    reverse = !reverse
                }
                targets.forEach {
                    it.onAnimatorRepeat(this)
                }
            }

            if (runningDuration in 0 until duration) {
                when (animatorState) {
                    STARTED -> {
                        animatorState = RUNNING
                        // Offsets are recomputed only here, on the first active frame after each
                        // start. Start and end frames set later take effect on the next start.
                        resetFrameOffset()
                        updateAnimator(0f)
                    }
                    else -> {
                        updateAnimator(
                            interpolator.getInterpolation(
                                MathUtils.clamp(runningDuration.toFloat() / duration, 0f, 1f)
                            )
                        )
                    }
                }
            } else if (runningDuration >= duration) {
                // Forces the final frame. A looping animator holds it until the interval elapses;
                // otherwise state becomes STOPPED without stateChanged, so
                // needUpdate turns false and no stop callback follows.
                updateAnimator(1f)
                if (loop) return
                this.animatorState = STOPPED
                targets.forEach {
                    it.onAnimatorEnd(this)
                }
            }
        }
    }
}
