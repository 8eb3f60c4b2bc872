package com.sdk.effectfundation.gl.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import com.sdk.effectfundation.gl.texture.texturedata.BitmapTextureData
import com.sdk.effectfundation.gl.texture.texturedata.FileTextureData
import com.sdk.effectfundation.gl.texture.texturedata.TextureData
import com.sdk.effectfundation.utils.GLTool

/**
 *
 * 描述：Texture，从TextureData的封装
 *
 */

class Texture : GLTexture {

    enum class TextureFilter(val gLEnum: Int) {
        /**
         * Fetch the nearest texel that best maps to the pixel on screen.
         */
        Nearest(GLES20.GL_NEAREST),

        /**
         * Fetch four nearest texels that best maps to the pixel on screen.
         */
        Linear(GLES20.GL_LINEAR),

        /**
         * @see .MipMapLinearLinear
         */
        MipMap(GLES20.GL_LINEAR_MIPMAP_LINEAR),

        /**
         * Fetch the best fitting image from the mip map chain based on the pixel/texel ratio and then sample the texels within the mipmap
         * using nearest neighbour interpolation.
         */
        MipMapNearestNearest(GLES20.GL_NEAREST_MIPMAP_NEAREST),

        /**
         * Fetch the best fitting image from the mip map chain based on the pixel/texel ratio and then sample the texels along the
         * weighted line between texel centers within the mipmap using linear interpolation.
         */
        MipMapLinearNearest(GLES20.GL_LINEAR_MIPMAP_NEAREST),

        /**
         * Fetch the two best fitting images from the mip map chain and sample the nearest texel from each of the two best images
         * using nearest neighbour interpolation. The result is then calculated by linear interpolation of the two filtered pixels according to
         * the pixel/texel ratio.
         */
        MipMapNearestLinear(GLES20.GL_NEAREST_MIPMAP_LINEAR),

        /**
         * Fetch the two best fitting images from the mip map chain and sample the four nearest texels along the weighted line between texel centers from each of the
         * two best images, combining them using linear interpolation. The result is then calculated by linear interpolation of the two filtered pixels according to
         * the pixel/texel ratio. The result is the trilinear filtered value.
         */
        MipMapLinearLinear(GLES20.GL_LINEAR_MIPMAP_LINEAR);

        /**
         * Every mode other than NEAREST and LINEAR samples mip levels, so those modes need mipmaps
         * to be uploaded.
         */
        fun isMipMap(): Boolean {
            return gLEnum != GLES20.GL_NEAREST && gLEnum != GLES20.GL_LINEAR
        }
    }


    enum class TextureWrap(val gLEnum: Int) {
        MirroredRepeat(GLES20.GL_MIRRORED_REPEAT),
        ClampToEdge(GLES20.GL_CLAMP_TO_EDGE),
        Repeat(GLES20.GL_REPEAT)
    }

    var textureData: TextureData? = null
        private set

    constructor(target: Int, handle: Int, data: TextureData?) : super(target, handle) {
        load(data)
    }

    /** @see .Texture
     */
    @JvmOverloads
    constructor(filename: String, useMipMaps: Boolean = false) : this(TextureData.Factory.loadFromFile(
        filename, useMipMaps))

    /** @see .Texture
     */
    constructor(bitmap: Bitmap) : this(
        BitmapTextureData(
            bitmap,
            false,
            false
        )
    )


    constructor(bitmap: Bitmap, flip: Boolean) : this(
        BitmapTextureData(
            bitmap,
            flip,
            false
        )
    )

    constructor(data: TextureData?) : this(GLES20.GL_TEXTURE_2D, GLTool.glGenTexture(), data)

    constructor(type: Int, data: TextureData?) : this(type, GLTool.glGenTexture(), data)

    /**
     * Binds the texture, uploads the data, applies the parameters, then unbinds mTarget.
     */
    private fun load(data: TextureData?) {
        textureData = data
        if (data != null && !data.isPrepared)data.prepare()

        bind()
        uploadImageData(mTarget, data)

        // force = true pushes the recorded filter and wrap to the new texture object. GL's default
        // minification filter uses mipmaps, which a texture without mipmaps cannot satisfy.
        unsafeSetFilter(mMinFilter, mMagFilter, true)
        unsafeSetWrap(mUWrap, mVWrap, true)
        GLES20.glBindTexture(mTarget, 0)
    }

    /**
     * Unlike GLTexture.dispose(), this also releases the texture data.
     */
    override fun dispose() {
        textureData?.dispose()
        delete()
    }

    /**
     * Replaces level 0 at (x, y), so the bitmap must fit inside the texture's existing size. The
     * texture is left bound.
     */
    fun draw(bitmap: Bitmap, x: Int, y: Int) {
        bind()

        GLUtils.texSubImage2D(mTarget, 0, x, y, bitmap)
    }

    /**
     * Width and height are 0 while there is no texture data.
     */
    override val width get() = textureData?.width ?: 0

    override val depth get() = 0

    override val height get() = textureData?.height ?: 0

    /**
     * Generates a new texture name and uploads the current textureData again; load() reapplies the
     * recorded filter and wrap modes.
     */
    override fun reload() {
        handle = GLTool.glGenTexture()
        load(textureData)
    }

    override fun toString(): String {
        return if (textureData is FileTextureData) (textureData as FileTextureData).toString() else super.toString()
    }
}
