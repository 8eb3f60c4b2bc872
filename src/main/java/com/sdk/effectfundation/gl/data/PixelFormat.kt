/*
 * Bundles the internal format, pixel format and data type that GL texture uploads take, plus the
 * bits one pixel occupies. Equality and hashing use all four fields, so two separately built
 * instances with the same values compare equal.
 */
package com.sdk.effectfundation.gl.data

import android.opengl.GLES30

class PixelFormat(
    private val mInternalFormat: Int,
    private val mFormat: Int,
    private val mType: Int,
    private val mBitsPerPixel: Int,
) {

    companion object {
        /**
         * All fields are -1, which matches no GL enum.
         */
        val UNDEFINED = PixelFormat(-1, -1, -1, -1)

        /**
         * Packed types store a whole pixel in one unsigned short, so each of these takes 16 bits.
         */
        val RGBA_4444 = PixelFormat(
            GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_SHORT_4_4_4_4, 16)

        val RGBA_5551 = PixelFormat(
            GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_SHORT_5_5_5_1, 16)

        val RGBA_8888 = PixelFormat(
            GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 32)

        val RGB_565 = PixelFormat(
            GLES30.GL_RGB, GLES30.GL_RGB, GLES30.GL_UNSIGNED_SHORT_5_6_5, 16)

        val A_8 = PixelFormat(
            GLES30.GL_ALPHA, GLES30.GL_ALPHA, GLES30.GL_UNSIGNED_BYTE, 8)

        /**
         * Unsized legacy formats use the same enum for internal format and format.
         */
        val L_8 = PixelFormat(
            GLES30.GL_LUMINANCE, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, 8)

        val LA_88 = PixelFormat(
            GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_UNSIGNED_BYTE, 16)

        /**
         * Float formats take 32 bits per channel: RGB_F32 is 3 × 32 = 96; the F16 formats use 16
         * per channel, so RGB_F16 is 48.
         */
        val R_F32 = PixelFormat(
            GLES30.GL_R32F, GLES30.GL_RED, GLES30.GL_FLOAT, 32)

        val RG_F32 = PixelFormat(
            GLES30.GL_RG32F, GLES30.GL_RG, GLES30.GL_FLOAT, 64)

        val RGB_F32 = PixelFormat(
            GLES30.GL_RGB32F, GLES30.GL_RGB, GLES30.GL_FLOAT, 96)

        val RGBA_F32 = PixelFormat(
            GLES30.GL_RGBA32F, GLES30.GL_RGBA, GLES30.GL_FLOAT, 128)

        val R_F16 = PixelFormat(
            GLES30.GL_R16F, GLES30.GL_RED, GLES30.GL_HALF_FLOAT, 16)

        val RG_F16 = PixelFormat(
            GLES30.GL_RG16F, GLES30.GL_RG, GLES30.GL_HALF_FLOAT, 32)

        val RGB_F16 = PixelFormat(
            GLES30.GL_RGB16F, GLES30.GL_RGB, GLES30.GL_HALF_FLOAT, 48)

        val RGBA_F16 = PixelFormat(
            GLES30.GL_RGBA16F, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, 64)

        /**
         * Sized 8-bit formats take 8 bits per channel: RGBA_B8 is 4 × 8 = 32.
         */
        val R_B8 = PixelFormat(
            GLES30.GL_R8, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, 8)

        val RG_B8 = PixelFormat(
            GLES30.GL_RG8, GLES30.GL_RG, GLES30.GL_UNSIGNED_BYTE, 16)

        val RGB_B8 = PixelFormat(
            GLES30.GL_RGB8, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, 24)

        val RGBA_B8 = PixelFormat(
            GLES30.GL_RGBA8, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 32)
    }

    fun internalFormat() = mInternalFormat

    fun format() = mFormat

    fun type() = mType

    fun bitsPerPixel() = mBitsPerPixel

    override fun equals(other: Any?): Boolean {
        // Null and any non-PixelFormat value are unequal.
        if (!(other is PixelFormat)) {
            return false
        }
        return mInternalFormat == other.internalFormat() && mFormat == other.format()
                && mType == other.type() && mBitsPerPixel == other.bitsPerPixel()
    }

    override fun hashCode(): Int {
        // Combines the same four fields equals compares, so equal formats hash alike.
        var result = mInternalFormat
        result = 31 * result + mFormat
        result = 31 * result + mType
        result = 31 * result + mBitsPerPixel
        return result
    }

}
