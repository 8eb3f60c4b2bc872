/*
 * Animates opacity: each frame sets every IAlphaTarget to startAlpha plus progress times
 * offsetAlpha, the end-minus-start difference that resetFrameOffset computes. Of the frame
 * arguments, only v[0] is read.
 */
package com.oplus.renderdesign.animator

class AlphaAnimator : FrameAnimator() {
    private var startAlpha: Float = 0f
    private var endAlpha: Float = 0f

    private var offsetAlpha: Float = 0f

    override fun onFrameUpdate(progress: Float) {
        targets.forEach {
            if (it is IAlphaTarget) {
                // For example, going from 0.2 to 1.0, progress 0.5 gives 0.6.
                it.setAlpha(startAlpha + offsetAlpha * progress)
            }
        }
    }

    override fun setStartFrame(vararg v: Float) {
        this.startAlpha = v[0]
    }

    override fun setEndFrame(vararg v: Float) {
        this.endAlpha = v[0]
    }

    override fun resetFrameOffset() {
        this.offsetAlpha = endAlpha - startAlpha
    }

    companion object {
        private const val TAG = "AlphaAnimator"
    }
}
