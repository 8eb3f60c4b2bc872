/*
 * Target for text size animators; setTextSize takes whole numbers, not floats.
 */
package com.oplus.renderdesign.animator

/**
 * 文字字号动画的目标
 */
interface ITextSizeTarget : IAnimatorTarget {
    fun setTextSize(size: Int)
}
