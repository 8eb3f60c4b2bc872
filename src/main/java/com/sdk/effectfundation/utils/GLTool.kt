/*
 * Wraps the single-object gen and delete calls of GLES20 so callers pass or receive a plain int
 * handle. Every method shares one scratch array under a lock, so concurrent callers cannot
 * overwrite each other's handle between the GL call and the read.
 */
package com.sdk.effectfundation.utils

import android.opengl.GLES20

/** One-name wrappers over the array forms of GLES20's gen/delete calls. */
object GLTool {
    /**
     * One-element array reused by every method; it is touched only inside synchronized(tmp).
     */
    private val tmp = IntArray(1)

    @JvmStatic
    fun glGenTexture(): Int = synchronized(tmp) { GLES20.glGenTextures(1, tmp, 0); tmp[0] }

    @JvmStatic
    fun glDeleteTexture(handle: Int) = synchronized(tmp) { tmp[0] = handle; GLES20.glDeleteTextures(1, tmp, 0) }

    @JvmStatic
    fun glGenBuffer(): Int = synchronized(tmp) { GLES20.glGenBuffers(1, tmp, 0); tmp[0] }

    @JvmStatic
    fun glDeleteBuffer(handle: Int) = synchronized(tmp) { tmp[0] = handle; GLES20.glDeleteBuffers(1, tmp, 0) }

    @JvmStatic
    fun glGenFramebuffer(): Int = synchronized(tmp) { GLES20.glGenFramebuffers(1, tmp, 0); tmp[0] }

    @JvmStatic
    fun glDeleteFramebuffer(handle: Int) = synchronized(tmp) { tmp[0] = handle; GLES20.glDeleteFramebuffers(1, tmp, 0) }

    @JvmStatic
    fun glGenRenderbuffer(): Int = synchronized(tmp) { GLES20.glGenRenderbuffers(1, tmp, 0); tmp[0] }

    @JvmStatic
    fun glDeleteRenderbuffer(handle: Int) = synchronized(tmp) { tmp[0] = handle; GLES20.glDeleteRenderbuffers(1, tmp, 0) }
}
