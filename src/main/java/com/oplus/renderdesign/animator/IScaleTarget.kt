/*
 * Target for scale animators, with separate factors for x, y and z.
 */
package com.oplus.renderdesign.animator

/**
 * 缩放动画的目标
 */
interface IScaleTarget : IAnimatorTarget {
    fun setScale(sx: Float, sy: Float, sz: Float)
}
