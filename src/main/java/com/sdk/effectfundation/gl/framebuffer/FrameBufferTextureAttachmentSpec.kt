/*
 * Holds one texture attachment's pixel format and role; it counts as color unless flagged depth or
 * stencil.
 */
package com.sdk.effectfundation.gl.framebuffer

import com.sdk.effectfundation.gl.data.PixelFormat

class FrameBufferTextureAttachmentSpec(pixelFormat: PixelFormat) {
    var isDepth = false
    var isStencil = false
    var format: PixelFormat

    init {
        format = pixelFormat
    }

    val isColorTexture: Boolean
        get() = !isDepth && !isStencil
}
