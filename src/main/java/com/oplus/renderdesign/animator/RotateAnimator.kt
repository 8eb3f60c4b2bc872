/*
 * Animates rotation on three axes: each frame passes every IRotateTarget the start values plus
 * progress times the per-axis end-minus-start offsets.
 */
package com.oplus.renderdesign.animator

class RotateAnimator : FrameAnimator() {

    private var startX: Float = 0f
    private var startY: Float = 0f
    private var startZ: Float = 0f

    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    private var offsetZ: Float = 0f

    private var endX: Float = 0f
    private var endY: Float = 0f
    private var endZ: Float = 0f

    override fun onFrameUpdate(progress: Float) {
        targets.forEach {
            if (it is IRotateTarget) {
                it.setRotation(
                    startX + offsetX * progress,
                    startY + offsetY * progress,
                    startZ + offsetZ * progress
                )
            }
        }
    }

    /**
     * Reads v[0] to v[2] as x, y and z. Fewer than three values throw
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
     * Runs when a run first reaches its active window. For example, start (0,0,0) and end (0,90,0)
     * give offsetY 90, so progress 0.5 sets 45.
     */
    override fun resetFrameOffset() {
        offsetX = endX - startX
        offsetY = endY - startY
        offsetZ = endZ - startZ
    }

    companion object {
        private const val TAG = "RotateAnimator"
    }
}
