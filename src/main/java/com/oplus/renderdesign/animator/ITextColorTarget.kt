/*
 * Target for text color animators; the color is passed as a single Int.
 */
package com.oplus.renderdesign.animator

/**
 * 文字颜色动画的目标
 */
interface ITextColorTarget : IAnimatorTarget {
    fun setTextColor(color: Int)
}
