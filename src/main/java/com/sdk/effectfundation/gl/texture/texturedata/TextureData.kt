/*
 * Defines how a texture gets its pixels. A BITMAP source hands over a Bitmap through
 * consumeBitmap(), while a CUSTOM source uploads its own data through consumeCustomData(). A
 * caller checks isPrepared, calls prepare(), and then calls the method that matches type. Factory
 * picks the implementation from the file or pixel format.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES30
import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.utils.Disposable

interface TextureData : Disposable {
    enum class TextureDataType {
        BITMAP, CUSTOM
    }

    object Factory {
        fun loadFromFile(filename: String, useMipMaps: Boolean): TextureData {
            return FileTextureData(filename, useMipMaps)
        }

        fun createWithFormat(format: PixelFormat, width: Int, height: Int): TextureData {
            // Chooses by GL component type: GL_UNSIGNED_BYTE formats get a byte buffer, GL_FLOAT
            // or GL_HALF_FLOAT get FloatTextureData, and any other type gets GLOnlyTextureData
            // with 0 as its third argument.
            return when (format.type()) {
                GLES30.GL_UNSIGNED_BYTE -> {
                    ByteTextureData(format, width, height)
                }
                GLES30.GL_FLOAT, GLES30.GL_HALF_FLOAT -> {
                    FloatTextureData(format, width, height)
                }
                else -> {GLOnlyTextureData(width, height, 0, format)}
            }
        }
    }

    val type: TextureDataType

    val width: Int

    val height: Int

    val isPrepared: Boolean

    fun prepare()

    fun consumeBitmap(): Bitmap

    fun disposeBitmap(): Boolean

    /**
     * target is the GL texture target that ByteTextureData passes to glTexParameteri and
     * glTexImage2D, such as GL_TEXTURE_2D.
     */
    fun consumeCustomData(target: Int)

    fun useMipMaps(): Boolean
}
