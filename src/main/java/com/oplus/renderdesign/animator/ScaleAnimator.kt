/*
 * Animates scale on three axes, setting each IScaleTarget to the start value plus progress times
 * the end-minus-start offset on every axis.
 */
package com.oplus.renderdesign.animator

class ScaleAnimator : FrameAnimator() {
    private var startX : Float =  0f
    private var startY : Float =  0f
    private var startZ : Float =  0f

    private var offsetX : Float =  0f
    private var offsetY : Float =  0f
    private var offsetZ : Float =  0f

    private var endX : Float =  0f
    private var endY : Float =  0f
    private var endZ : Float =  0f

    override fun onFrameUpdate(progress: Float) {
        targets.forEach {
            if (it is IScaleTarget) {
                it.setScale(startX + offsetX * progress, startY + offsetY * progress,startZ + offsetZ * progress)
            }
        }
    }

    /**
     * Expects at least three values: x, y and z. A shorter vararg throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun setStartFrame(vararg v: Float) {
        this.startX = v[0]
        this.startY = v[1]
        this.startZ = v[2]
    }

    override fun setEndFrame(vararg v: Float) {
        this.endX = v[0]
        this.endY = v[1]
        this.endZ = v[2]
    }

    /**
     * For example, start (1,1,1) and end (2,2,1) give offsets (1,1,0), so at progress 0.5 the
     * targets receive (1.5,1.5,1).
     */
    override fun resetFrameOffset() {
        offsetX = endX - startX
        offsetY = endY - startY
        offsetZ = endZ - startZ
    }
    companion object {
        private const val TAG = "ScaleAnimator"
    }
}
