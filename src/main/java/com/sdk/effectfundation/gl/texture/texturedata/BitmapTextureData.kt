/*
 * Supplies a Bitmap for texture upload. prepare may swap in a vertically mirrored copy, and
 * consumeBitmap hands the bitmap out. With disposeAfterUpload set, the object keeps no reference
 * after that. prepare and consumeBitmap must alternate; calling either out of turn throws.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import android.graphics.Matrix

/** Texture data held in a Bitmap; flipped vertically on prepare() when asked, recycled after upload when asked. */
class BitmapTextureData(
    private var bitmap: Bitmap?,
    private val flip: Boolean,
    private val disposeAfterUpload: Boolean
) : TextureData {
    private var prepared = false
    /**
     * Keeps a second prepare from mirroring an already mirrored bitmap back.
     */
    private var flipped = false

    override val type: TextureData.TextureDataType
        get() = TextureData.TextureDataType.BITMAP

    /**
     * Fixed at construction; a null bitmap gives 0, even if prepare later replaces the bitmap.
     */
    override val width: Int = bitmap?.width ?: 0

    override val height: Int = bitmap?.height ?: 0

    override val isPrepared: Boolean
        get() = prepared

    override fun prepare() {
        if (prepared) throw RuntimeException("Already prepared")
        val src = bitmap ?: throw RuntimeException("The bitmap was already consumed")
        if (flip && !flipped) {
            val matrix = Matrix().apply { preScale(1f, -1f) }
            bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, false)
            // The identity check keeps the result from being recycled if createBitmap returned the
            // source object itself.
            if (bitmap !== src && disposeAfterUpload) src.recycle()
            flipped = true
        }
        prepared = true
    }

    override fun consumeBitmap(): Bitmap {
        if (!prepared) throw RuntimeException("Call prepare() before calling consumeBitmap()")
        prepared = false
        val result = bitmap!!
        // Once the reference is dropped, a later prepare throws the already-consumed error.
        if (disposeAfterUpload) bitmap = null
        return result
    }

    override fun disposeBitmap(): Boolean = disposeAfterUpload

    override fun consumeCustomData(target: Int) {
        throw RuntimeException("This TextureData implementation does not upload data itself")
    }

    override fun useMipMaps(): Boolean = false

    override fun dispose() {
        if (disposeAfterUpload) bitmap?.recycle()
        bitmap = null
    }
}
