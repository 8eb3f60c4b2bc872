/*
 * Keeps one rectangle element sized to the scene manager's design width and height, created with
 * alpha 0, and drives its color and alpha tweens to cover scene changes.
 */
package com.wx.desktop.renderdesignconfig.scene

import app.scene.animator.AnimatorTargetAdapter
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XRectElement
import com.sdk.effectfundation.math.Vector4

/**
 * 场景切换表现
 */
class ChangeEffect(sceneManager: SceneManager) {
    private var element: XRectElement? = null

    init {
        element = XRectElement(
            sceneManager,
            255,
            255,
            255,
            0f,
            0f,
            3f,
            sceneManager.designWidth, sceneManager.designHeight
        ).apply {
            updateAlpha(0f)
        }
    }

    fun setDimmed(isDimmed: Boolean) {
        val gray = if (isDimmed) {
            134
        } else {
            0
        }
        // Dimmed gives 134/255 ≈ 0.525 per channel, a mid gray. Undimmed gives 0, which is black.
        // The color's alpha stays 1 either way.
        val value = gray / 255f
        val color = Vector4(value, value, value, 1f)
        element?.setColor(color)
    }

    val resourceName: String
        get() = element?.getResourceName() ?: ""

    /**
     * 渐进
     */
    fun fadeIn(animatorListener: AnimatorTargetAdapter? = null) {
        element?.tweenAlpha(1f, 0f, 1000, null, animatorListener)
    }

    /**
     * 渐出
     */
    fun fadeOut(animatorListener: AnimatorTargetAdapter?) {
        // This runs for 500 ms, half of fadeIn's 1000 ms. SceneObject.destroyAnimation waits for
        // this listener's end callback before it tears the scene down.
        element?.tweenAlpha(0f, 1f, 500, null, animatorListener)
    }
}
