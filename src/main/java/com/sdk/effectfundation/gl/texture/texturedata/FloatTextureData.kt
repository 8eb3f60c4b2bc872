/*
 * Describes a texture whose storage is uploaded from a CPU-side float buffer through
 * consumeCustomData rather than from a Bitmap. prepare allocates the buffer at the size the pixel
 * format needs, and the upload hands it to glTexImage2D at mip level 0.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES30
import com.sdk.effectfundation.gl.data.PixelFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** Float or half-float texture storage held in a direct buffer and uploaded by consumeCustomData. */
class FloatTextureData(
    private val mFormat: PixelFormat,
    override val width: Int,
    override val height: Int
) : TextureData {
    private var mBuffer: FloatBuffer? = null
    private var prepared = false

    override val type: TextureData.TextureDataType
        get() = TextureData.TextureDataType.CUSTOM

    override val isPrepared: Boolean
        get() = prepared

    override fun prepare() {
        if (prepared) throw RuntimeException("Already prepared")
        // Bytes = width * height * bitsPerPixel / 8; for example, 256x256 at 128 bits per pixel is
        // 1,048,576 bytes. allocateDirect zero-fills the buffer.
        mBuffer = ByteBuffer.allocateDirect(width * height * mFormat.bitsPerPixel() / 8)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        prepared = true
    }

    override fun consumeBitmap(): Bitmap {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
        // Uploads whatever has been written into the buffer since prepare, using the format's
        // internal format, format and type.
        GLES30.glTexImage2D(target, 0, mFormat.internalFormat(), width, height, 0, mFormat.format(), mFormat.type(), mBuffer)
    }

    override fun useMipMaps(): Boolean = false

    override fun dispose() {
        mBuffer = null
    }
}
