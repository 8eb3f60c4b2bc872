/*
 * Target for translation animators, which pass an offset on all three axes.
 */
package com.oplus.renderdesign.animator

/**
 * 平移动画的目标
 */
interface ITranslateTarget : IAnimatorTarget {
    fun setTranslate(x: Float, y: Float, z: Float)
}
