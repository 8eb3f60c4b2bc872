package com.oplus.renderdesign.animator

/**
 * 动画执行
 */
interface IAnimatorTarget {
    /**
     * 注册至动画执行器中
     */
    fun onAttachToAnimator(animator: BaseAnimator)

    /**
     * 动画结束
     */
    fun onAnimatorEnd(animator: BaseAnimator)

    /**
     * 动画重复
     */
    fun onAnimatorRepeat(animator: BaseAnimator)

    /**
     * 动画暂停
     */
    fun onAnimatorPause(animator: BaseAnimator)

    /**
     * 动画恢复
     */
    fun onAnimatorResume(animator: BaseAnimator)

    /**
     * 动画停止
     */
    fun onAnimatorStop(animator: BaseAnimator)

    /**
     * 动画开始
     */
    fun onAnimatorStart(animator: BaseAnimator,isReverse:Boolean = false)
}
