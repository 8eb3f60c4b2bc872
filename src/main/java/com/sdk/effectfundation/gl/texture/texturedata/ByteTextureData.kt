/*
 * Holds a zero-filled, native-order direct byte buffer that is sized for one image in the given
 * pixel format, and uploads it as a single-level texture. prepare() must run once to allocate the
 * buffer. consumeCustomData() then passes it to glTexImage2D for whatever texture is bound to the
 * target. dispose() drops the buffer but leaves the prepared flag set, so a later prepare() still
 * throws.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES30
import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.texture.texturedata.TextureData.TextureDataType
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ByteTextureData(
    format: PixelFormat,
    override val width: Int,
    override val height: Int
) :
    TextureData {
    private val mFormat: PixelFormat = format
    private var mBuffer: ByteBuffer? = null
    private var prepared = false

    override val type: TextureDataType
        get() = TextureDataType.CUSTOM

    override val isPrepared: Boolean
        get() = prepared

    override fun prepare() {
        // Nothing resets prepared, so any second call throws.
        if (isPrepared) throw RuntimeException("Already prepared")
        // Bits are multiplied before dividing by 8, so sub-byte formats round down only on the
        // total: 256x256 at 32 bits gives 262144 bytes, and 3x3 at 4 bits gives 36/8 = 4 bytes.
        mBuffer = ByteBuffer.allocateDirect(width * height * mFormat.bitsPerPixel() / 8)
        mBuffer?.order(ByteOrder.nativeOrder())
        prepared = true
        System.gc()
    }

    /**
     * Matches the base and max level of 0 set in consumeCustomData.
     */
    override fun useMipMaps(): Boolean {
        return false
    }

    /**
     * This class only supplies data through consumeCustomData, so both bitmap methods throw.
     */
    override fun consumeBitmap(): Bitmap {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
        // Restrict the texture to a single mip level before uploading the buffer.
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MAX_LEVEL, 0)
        // isPrepared is not checked here; before prepare() or after dispose(), mBuffer is null and
        // null is passed as the pixel data.
        GLES30.glTexImage2D(
            target, 0, mFormat.internalFormat(), width, height, 0,
            mFormat.format(), mFormat.type(), mBuffer
        )
    }

    /**
     * clear() only resets position and limit; dropping the reference is what releases the buffer.
     */
    override fun dispose() {
        if (mBuffer != null) {
            mBuffer?.clear()
        }
        mBuffer = null
        System.gc()
    }
}
