/*
 * Target an alpha animator writes to; setAlpha receives the animated transparency.
 */
package com.oplus.renderdesign.animator

/**
 * 透明度动画的目标
 */
interface IAlphaTarget : IAnimatorTarget {
    fun setAlpha(a: Float)
}
