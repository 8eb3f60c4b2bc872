/*
 * Holds a texture name and its target together with cached filter and wrap modes, and uploads
 * TextureData into GL. setFilter and setWrap bind the texture themselves, while the unsafeSet
 * methods and uploadImageData act on whatever texture is bound to the target, so callers must bind
 * first. A handle of 0 means the texture has been deleted, and subclasses supply the size and
 * reload().
 */
package com.sdk.effectfundation.gl.texture

import android.opengl.GLES30
import android.opengl.GLUtils
import com.sdk.effectfundation.gl.texture.Texture.TextureFilter
import com.sdk.effectfundation.gl.texture.Texture.TextureWrap
import com.sdk.effectfundation.gl.texture.texturedata.TextureData
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.GLTool

/**
 *
 * 描述：GLTexture，纹理信息以及从文件和bitmap里读取信息的封装
 *
 */
abstract class GLTexture(val mTarget: Int,
                         var handle: Int) : Disposable{

    /**
     * The cached modes start at Nearest and ClampToEdge, which differ from GL's own defaults
     * (minification is mipmapped by default), so a new texture needs a forced set before GL
     * matches them.
     */
    protected var mMinFilter = TextureFilter.Nearest

    protected var mMagFilter = TextureFilter.Nearest

    protected var mUWrap = TextureWrap.ClampToEdge

    protected var mVWrap = TextureWrap.ClampToEdge

    constructor(target: Int) : this(target, GLTool.glGenTexture())


    fun bind() {
        GLES30.glBindTexture(mTarget, handle)
    }

    protected fun delete() {
        // 0 marks a deleted handle, so repeated dispose calls delete only once.
        if (handle != 0) {
            GLTool.glDeleteTexture(handle)
            handle = 0
        }
    }

    override fun dispose() {
        delete()
    }

    fun getMinFilter() = mMinFilter


    fun getMagFilter() = mMagFilter

    fun getUWrap() = mUWrap

    fun getVWrap() = mVWrap

    /**
     * Sets the filter to be used for minification and magnification.
     */
    fun setFilter(minFilter: TextureFilter, magFilter: TextureFilter) {
        mMinFilter = minFilter
        mMagFilter = magFilter
        bind()
        GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_MIN_FILTER, minFilter.gLEnum)
        GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_MAG_FILTER, magFilter.gLEnum)
    }

    /**
     * Sets the wrap modes to be used for directions U and V.
     */
    fun setWrap(u: TextureWrap, v: TextureWrap) {
        mUWrap = u
        mVWrap = v
        bind()
        GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_WRAP_S, u.gLEnum)
        GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_WRAP_T, v.gLEnum)
    }

    fun unsafeSetFilter(minFilter: TextureFilter?, magFilter: TextureFilter?) {
        unsafeSetFilter(minFilter, magFilter, false)
    }

    fun unsafeSetWrap(uWrap: TextureWrap?, vWrap: TextureWrap?) {
        unsafeSetWrap(uWrap, vWrap, false)
    }

    abstract val depth: Int

    abstract val height: Int

    abstract val width: Int

    companion object {
        @JvmStatic
        protected fun uploadImageData(target: Int, data: TextureData?) {
           uploadImageData(target, data, 0)
        }

        /**
         * The bitmap path uploads level 0 with an unpack alignment of 1, so rows need no 4-byte
         * padding, then builds mipmaps from it if asked; the bitmap is recycled only when
         * disposeBitmap() returns true.
         */
        private fun uploadImageData(target: Int, data: TextureData?, miplevel: Int) {
            if (data == null) return

            if (!data.isPrepared) data.prepare()

            // Custom data uploads itself and skips the bitmap steps.
            if (data.type === TextureData.TextureDataType.CUSTOM) {
                data.consumeCustomData(target)
                return
            }

            val bitmap = data.consumeBitmap()
            val disposePixmap = data.disposeBitmap()

            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1)
            GLUtils.texImage2D(target, miplevel, bitmap, 0)

            if (data.useMipMaps()) GLES30.glGenerateMipmap(target)

            if (disposePixmap) bitmap?.recycle()
        }
    }

    fun bind(unit: Int) {
        // Leaves that unit active afterwards; unit 2 selects GL_TEXTURE2.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + unit)
        GLES30.glBindTexture(mTarget, handle)
    }

    /**
     * Issues a GL call only when a value is non-null and either differs from the cache or force is
     * set: with mMinFilter Nearest, passing Nearest without force does nothing, and null leaves a
     * mode unchanged. It does not bind.
     */
    fun unsafeSetFilter(minFilter: TextureFilter?, magFilter: TextureFilter?, force: Boolean) {
        if (minFilter != null && (force || mMinFilter !== minFilter)) {
            GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_MIN_FILTER, minFilter.gLEnum)
            mMinFilter = minFilter
        }
        if (magFilter != null && (force || mMagFilter !== magFilter)) {
            GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_MAG_FILTER, magFilter.gLEnum)
            mMagFilter = magFilter
        }
    }

    /**
     * Same rules as unsafeSetFilter, applied to the S and T wrap modes.
     */
    fun unsafeSetWrap(u: TextureWrap?, v: TextureWrap?, force: Boolean) {
        if (u != null && (force || mUWrap !== u)) {
            GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_WRAP_S, u.gLEnum)
            mUWrap = u
        }
        if (v != null && (force || mVWrap !== v)) {
            GLES30.glTexParameteri(mTarget, GLES30.GL_TEXTURE_WRAP_T, v.gLEnum)
            mVWrap = v
        }
    }

    protected abstract fun reload()
}
