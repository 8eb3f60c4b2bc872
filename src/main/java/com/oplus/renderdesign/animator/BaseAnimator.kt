/*
 * Defines the shared timing state, the target list and the control contract for animators, and
 * subclasses implement start, pause, resume, stop, reverse and updateTime. The state constants are
 * ordered STARTED < RUNNING < PAUSE < STOPPED, and both delayTime and needUpdate compare against
 * PAUSE, so STARTED and RUNNING count as active. Adding and removing targets locks the targets
 * list, which is the same lock FrameAnimator.updateTime holds while it dispatches callbacks.
 */
package com.oplus.renderdesign.animator

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlin.math.max

/**
 * 动画基类
 */
abstract class BaseAnimator {
    /**
     * 动画ID
     */
    var id = ""

    /**
     * 延迟时间
     */
    var delay = 0L

    /**
     * 插值器
     */
    var interpolator: Interpolator = LinearInterpolator()

    /**
     * 总时长
     */
    var duration = 0L

    /**
     * 是否循环
     */
    var loop = false

    /**
     * 重复模式
     */
    var repeatMode = REPEAT_MODE_RESTART

    /**
     * 动画间隔
     */
    var interval = 0L

    /**
     * 倒放运行模式
     */
    var reverse = false

    /**
     * 注册者
     */
    val targets: ArrayList<IAnimatorTarget> by lazy {
        ArrayList()
    }

    /**
     * 运行状态
     */
    var animatorState = STOPPED

    /**
     * 上次视图更新时间
     */
    var lastUpdateTime = 0L

    /**
     * 累计暂停时长
     */
    var pauseDuration = 0L

    /**
     * 实际运行时间
     */
    var startTime = 0L

    /**
     * 运行时间
     */
    var runningTime = 0L

    /**
     * 运行时长
     */
    var runningDuration = 0L

    /**
     * 状态变更
     */
    var stateChanged = false

    /**
     * Has the same effect as addTarget: it appends under the lock and notifies the target through
     * onAttachToAnimator. The list allows duplicates, so a target added twice receives every
     * callback twice.
     */
    open fun addListener(target: IAnimatorTarget) {
        synchronized(targets) {
            targets.add(target)
            target.onAttachToAnimator(this)
        }
    }

    fun addTarget(target: IAnimatorTarget) {
        synchronized(targets) {
            targets.add(target)
            target.onAttachToAnimator(this)
        }
    }

    /**
     * Removes one occurrence and sends the removed target no callback.
     */
    fun removeTarget(target: IAnimatorTarget) {
        synchronized(targets) {
            targets.remove(target)
        }
    }

    fun removeAllTarget() {
        synchronized(targets) {
            targets.clear()
        }
    }

    /**
     * 动画控制器是否需要更新
     * 如果是播放状态，为 true 直接更新，如果已经停止则看是否是因为停止 才导致更新 由单独更新一次
     */
    abstract fun needUpdate(): Boolean

    /**
     * 开始动画、重新开始
     */
    abstract fun start()

    /**
     * 暂停
     */
    abstract fun pause()

    /**
     * 恢复
     */
    abstract fun resume()

    /**
     * 停止动画
     */
    abstract fun stop()

    /**
     * 倒放执行
     */
    abstract fun reverse()

    /**
     * 更新动画形变时间
     */
    abstract fun updateTime(time:Long)

    /**
     * 计算当前时间距离动画执行时间 大于等于0
     */
    fun delayTime(time: Long): Long {
        // For example, with runningTime 1300 (start 1000 plus delay 300) and time 1100, the result
        // is 200. Once time passes 1300 the result stays 0. A paused or stopped animator reports
        // Long.MAX_VALUE.
        return if (animatorState < PAUSE) {
            max(0L, runningTime - time)
        } else Long.MAX_VALUE
    }

    companion object {
        //没有开始
        const val STARTED = 0

        //运行中...
        const val RUNNING = 1

        //暂停中...
        const val PAUSE = 2

        //停止执行
        const val STOPPED = 3

        //倒放模式
        const val REPEAT_MODE_REVERSE = 1

        //默认模式
        const val REPEAT_MODE_RESTART = 0
    }
}
