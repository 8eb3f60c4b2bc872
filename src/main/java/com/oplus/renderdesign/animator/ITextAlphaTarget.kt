/*
 * Target for animating the transparency of an element's text.
 */
package com.oplus.renderdesign.animator

/**
 * 文字透明度动画的目标
 */
interface ITextAlphaTarget : IAnimatorTarget {
    fun setTextAlpha(alpha: Float)
}
