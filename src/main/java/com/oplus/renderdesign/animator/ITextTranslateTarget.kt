/*
 * Target for moving text in two dimensions; unlike ITranslateTarget, it has no z offset.
 */
package com.oplus.renderdesign.animator

/**
 * 文字平移动画的目标
 */
interface ITextTranslateTarget : IAnimatorTarget {
    fun setTextTranslate(x: Float, y: Float)
}
