package com.sdk.effectfundation.gl.framebuffer

import androidx.core.math.MathUtils

import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.Debugger

/**
 * Ping-pong pair: begin() and end() draw into mTargets[1], then end() swaps the slots, so read()
 * returns the result of the last finished pass and that pass's input becomes the next target.
 */
class DualFrameBuffer: Disposable {

    //dual frame buffer
    private val mTargets = arrayOfNulls<FrameBuffer>(2)//second buffer is target buffer
    private val mFormat: PixelFormat
    private val mHasDepth: Boolean
    var width = 0
        private set
    var height = 0
        private set

    //Swap the color buffer objects
    private fun swap() {
        // Only the two references trade places. No GL object is created, copied or deleted, so a
        // swap costs nothing per frame.
        val temp = mTargets[0]
        mTargets[0] = mTargets[1]
        mTargets[1] = temp
    }

    /**
     * Rebuilds a slot that is null, for example after dispose(), using the stored format, clamped
     * size and depth flag. This lets begin() be called again after dispose().
     */
    private fun validateFrameBuffer() {
        if(mTargets[0] == null || mTargets[0]!!.colorBufferTexture == null) {
            mTargets[0] = FrameBuffer(mFormat, width, height, mHasDepth)
        }
        if(mTargets[1] == null || mTargets[1]!!.colorBufferTexture == null) {
            mTargets[1] = FrameBuffer(mFormat, width, height, mHasDepth)
        }
    }

    fun begin() {
        // Validation runs before binding so that a disposed pair is recreated instead of binding
        // nothing.
        validateFrameBuffer()
        mTargets[1]?.begin()
    }

    override fun dispose() {
        mTargets[0]?.dispose()
        mTargets[1]?.dispose()
        mTargets[0] = null
        mTargets[1] = null
    }

    fun end(viewportX: Int,
            viewportY: Int,
            viewportWidth : Int,
            viewportHeight : Int
    ) {
        // Unbinds to the default framebuffer and restores the caller's viewport. The swap comes
        // after, so read() sees the buffer just drawn.
        mTargets[1]?.end(viewportX, viewportY, viewportWidth, viewportHeight)
        swap()
    }

    /**
     * The constructor clamps height to at least 1, so this never divides by zero.
     */
    val aspectRatio: Float
        get() = width.toFloat() / height.toFloat()

    fun read(): Texture? {
        return mTargets[0]?.colorBufferTexture
    }

    fun setFilter(minFilter: Texture.TextureFilter, magFilter: Texture.TextureFilter) {
        mTargets[0]?.colorBufferTexture?.setFilter(minFilter, magFilter)
        mTargets[1]?.colorBufferTexture?.setFilter(minFilter, magFilter)
    }

    // @param internalFormat the format of the internal pixels in the color buffer
    // @param textureWidth the width of the color buffer in pixels
    // @param textureHeight the height of the color buffer in pixels
    // @param hasDepth whether to include a depth attachment or not
    // @throws IllegalStateException in case there is a problem with the parameters
    constructor(
        internalFormat: PixelFormat,
        textureWidth: Int,
        textureHeight: Int,
        hasDepth: Boolean) {

        // Out-of-range sizes are only logged; the clamp below corrects them. For example, 6000
        // becomes 5000 and 0 becomes 1.
        if (textureWidth < 1 || textureWidth > 5000) {
            Debugger.e(TAG, "Width is out of range: $textureWidth")
        }
        if (textureHeight < 1 || textureHeight > 5000) {
            Debugger.e(TAG, "Height is out of range: $textureHeight")
        }

        this.width = MathUtils.clamp(textureWidth, 1, 5000)
        this.height = MathUtils.clamp(textureHeight, 1, 5000)

        mFormat = internalFormat
        mHasDepth = hasDepth

        validateFrameBuffer()
    }

    companion object {
        private const val TAG = "DualFrameBuffer"
    }
}
