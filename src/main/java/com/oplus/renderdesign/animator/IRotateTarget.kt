/*
 * Target for rotation animators, with a separate angle for the x, y and z axes.
 */
package com.oplus.renderdesign.animator

/**
 * 旋转动画的目标
 */
interface IRotateTarget : IAnimatorTarget {
    fun setRotation(rx: Float, ry: Float, rz: Float)
}
