/*
 * Describes a texture that exists only on the GPU: the upload passes a null pointer to
 * glTexImage2D, so GL reserves storage at the given mip level without copying any pixels.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES30
import com.sdk.effectfundation.gl.data.PixelFormat

/** Texture storage that lives only on the GL side: allocated empty at the given mip level. */
class GLOnlyTextureData(
    override val width: Int,
    override val height: Int,
    private val mipLevel: Int,
    private val mFormat: PixelFormat
) : TextureData {
    private var prepared = false

    override val type: TextureData.TextureDataType
        get() = TextureData.TextureDataType.CUSTOM

    override val isPrepared: Boolean
        get() = prepared

    /**
     * There is nothing to load; prepare only records state, so the one-prepare rule matches the
     * other TextureData types.
     */
    override fun prepare() {
        if (prepared) throw RuntimeException("Already prepared")
        prepared = true
    }

    override fun consumeBitmap(): Bitmap {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
        // One instance allocates only its own mip level; each further level needs another
        // instance.
        GLES30.glTexImage2D(target, mipLevel, mFormat.internalFormat(), width, height, 0, mFormat.format(), mFormat.type(), null)
    }

    override fun useMipMaps(): Boolean = false

    override fun dispose() {}
}
