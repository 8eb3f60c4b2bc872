/*
 * Creates the given animator class by reflection, then applies the configuration block.
 */
package com.oplus.renderdesign.animator

/**
 * 动画构造器
 */
object AnimatorFactory {
    fun <T: BaseAnimator> create(animatorClass: Class<T>,block:T.() -> Unit) =
        animatorClass.newInstance().also {
            block(it)
        }
}
