/*
 * Decodes a bitmap by name through FileUtil.internalBitmap in prepare() and hands it to the caller
 * once through consumeBitmap(), for textures that upload a Bitmap themselves. Width and height
 * stay 0 until prepare() reads them from the decoded bitmap. consumeBitmap() clears both the flag
 * and the reference, so the prepare-then-consume cycle can repeat, decoding the file again each
 * time.
 */
package com.sdk.effectfundation.gl.texture.texturedata

import android.graphics.Bitmap
import com.sdk.effectfundation.utils.FileUtil
import com.sdk.effectfundation.gl.texture.texturedata.TextureData.TextureDataType

class FileTextureData(private val mFilename: String, private val mUseMipMaps: Boolean) : TextureData {
    private var mIsPrepared = false
    private var mBitmap: Bitmap? = null
    override var width: Int = 0
        private set
    override var height: Int = 0
        private set

    override val type: TextureDataType
        get() = TextureDataType.BITMAP

    override val isPrepared: Boolean
        get() = mIsPrepared

    override fun prepare() {
        if (mIsPrepared) throw RuntimeException("Already prepared")
        if (mBitmap == null) {
            mBitmap = FileUtil.internalBitmap(mFilename)
            width = mBitmap!!.width
            height = mBitmap!!.height
        }
        mIsPrepared = true
    }

    override fun consumeBitmap(): Bitmap {
        // Calling it before prepare(), or twice without a prepare() in between, throws.
        if (!mIsPrepared) throw RuntimeException("Call prepare() before calling getBitmap()")
        // Resetting the flag lets prepare() run again, and with mBitmap null it reloads from the
        // file.
        mIsPrepared = false
        val bitmap = mBitmap
        mBitmap = null
        return bitmap!!
    }

    override fun disposeBitmap(): Boolean {
        return true
    }

    override fun consumeCustomData(target: Int) {
        throw RuntimeException("This TextureData implementation does not upload data itself")
    }

    override fun useMipMaps(): Boolean {
        return mUseMipMaps
    }

    init {
        if (mBitmap != null) {
            width = mBitmap!!.width
            height = mBitmap!!.height
        }
    }

    /**
     * Holds nothing to free, since any bitmap it consumed is now owned by the caller.
     */
    override fun dispose() {}
}
