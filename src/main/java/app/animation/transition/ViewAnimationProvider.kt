/*
 * Supplies a transform animation only when a view's position or size would change, and reports
 * that animating is needed only when the duration inherited from the base provider is positive.
 */
package app.animation.transition

import android.view.View
import android.view.animation.Animation

class ViewAnimationProvider : BaseViewAnimationProvider() {

    override fun createAnimation(
        view: View,
        newX: Int,
        newY: Int,
        newWidth: Int,
        newHeight: Int
    ): Animation? {
        return buildTransformAnimation(view, newX, newY, newWidth, newHeight)
    }

    override fun needsAnimation(): Boolean {
        return isActive()
    }

    fun buildTransformAnimation(
        view: View,
        newX: Int,
        newY: Int,
        newWidth: Int,
        newHeight: Int
    ): Animation? {
        // Float coordinates are truncated to Int before comparing, so x=10.7 against newX=10
        // counts as unchanged and, with equal size, yields null.
        val positionChanged = view.x.toInt() != newX || view.y.toInt() != newY
        val sizeChanged = view.width != newWidth || view.height != newHeight
        return if (positionChanged || sizeChanged) {
            ViewTransformAnimation(view, newX, newY, newWidth, newHeight)
        } else null
    }

    fun isActive(): Boolean {
        return duration > 0
    }

    private companion object
}
