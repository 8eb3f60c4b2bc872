package com.sdk.effectfundation.gl.framebuffer

import android.opengl.GLES30
import android.opengl.GLES32

import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.math.MathUtils
import com.sdk.effectfundation.utils.Debugger

/**
 * Collects the size and attachment specs that FrameBuffer.build() reads directly. Subclasses
 * supply build() to produce the FrameBuffer.
 */
abstract class GLFrameBufferBuilder {
    var width = 0
    var height = 0
    var hasDepthRenderBuffer = false
    var hasStencilRenderBuffer = false
    var hasPackedStencilDepthRenderBuffer = false
    var depthRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null
    var stencilRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null
    var packedStencilDepthRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null
    /**
     * Order matters here: it fixes each color texture's attachment index and decides which texture
     * colorBufferTexture returns.
     */
    var textureAttachmentSpecs = arrayListOf<FrameBufferTextureAttachmentSpec>()

    //addColorTextureAttachment -> The texture will be bound with this color format.
    private fun addColorTextureAttachment(format: PixelFormat): GLFrameBufferBuilder {
        this.textureAttachmentSpecs.add(FrameBufferTextureAttachmentSpec(format))
        return this
    }

    private fun addDepthRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        this.depthRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        // The flag and its spec are always set together. FrameBuffer dereferences the spec with !!
        // only when the flag is true, so the two must stay paired.
        this.hasDepthRenderBuffer = true
        return this
    }

    private fun addStencilDepthPackedRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        packedStencilDepthRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        // When this flag is set, FrameBuffer attaches the renderbuffer at
        // GL_DEPTH_STENCIL_ATTACHMENT.
        hasPackedStencilDepthRenderBuffer = true
        return this
    }

    private fun addStencilRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        stencilRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        hasStencilRenderBuffer = true
        return this
    }

    //addBasicColorTextureAttachment -> addColorTextureAttachment
    fun addBasicColorTextureAttachment(format: PixelFormat): GLFrameBufferBuilder {
        return addColorTextureAttachment(format)
    }

    //addBasicDepthRenderBuffer -> GLES30.GL_DEPTH_COMPONENT16 (16 bits)
    fun addBasicDepthRenderBuffer(): GLFrameBufferBuilder {
        return addDepthRenderBuffer(GLES30.GL_DEPTH_COMPONENT16)
    }

    //USE INT_24_8 combination rather than separates below GLES30.GL_DEPTH_COMPONENT24 / GLES30.GL_STENCIL_INDEX8
    fun addBasicStencilDepthPackedRenderBuffer(): GLFrameBufferBuilder {
        return addStencilDepthPackedRenderBuffer(GLES30.GL_DEPTH24_STENCIL8)
    }

    //addBasicStencilRenderBuffer -> GLES30.GL_STENCIL_INDEX8 (8 bits)
    fun addBasicStencilRenderBuffer(): GLFrameBufferBuilder {
        return addStencilRenderBuffer(GLES30.GL_STENCIL_INDEX8)
    }

    //addDepthTextureAttachment
    // @param internalFormat the format of the texture, eg. GL30.GL_DEPTH_COMPONENT16
    //
    // @param type the type of the texture date, eg. GL30.GL_UNSIGNED_SHORT
    fun addDepthTextureAttachment(internalFormat: Int, type: Int): GLFrameBufferBuilder {
        val pixelFormat = PixelFormat(internalFormat, GLES30.GL_DEPTH_COMPONENT, type, -1)
        val attachmentSpec = FrameBufferTextureAttachmentSpec(pixelFormat)
        // The isDepth flag makes FrameBuffer attach this texture at GL_DEPTH_ATTACHMENT and keeps
        // it out of the color attachment count and draw buffers.
        attachmentSpec.isDepth = true
        this.textureAttachmentSpecs.add(attachmentSpec)
        return this
    }

    //addStencilTextureAttachment
    // @param internalFormat the format of the texture
    //
    // @param type the type of the texture date, eg. GL30.GL_UNSIGNED_SHORT
    fun addStencilTextureAttachment(internalFormat: Int, type: Int): GLFrameBufferBuilder {
        val pixelFormat = PixelFormat(internalFormat, GLES32.GL_STENCIL_INDEX, type, -1)

        val attachmentSpec = FrameBufferTextureAttachmentSpec(pixelFormat)
        // The isStencil flag makes FrameBuffer attach this texture at GL_STENCIL_ATTACHMENT
        // instead of a color slot.
        attachmentSpec.isStencil = true
        this.textureAttachmentSpecs.add(attachmentSpec)
        return this
    }

    abstract fun build(): FrameBuffer

    //@param initialWidth the width of the color buffer in pixels
    //@param initialHeight the height of the color buffer in pixels
    constructor(initialWidth: Int, initialHeight: Int) {
        // An out-of-range size is only logged, never thrown. The clamp below replaces it.
        if (initialWidth < 1 || initialWidth > 5000) {
            Debugger.e(TAG, "Width is out of range: $initialWidth")
        }
        if (initialHeight < 1 || initialHeight > 5000) {
            Debugger.e(TAG, "Height is out of range: $initialHeight")

        }

        // Clamping to 1..5000 keeps renderbuffer and texture storage from receiving a zero or
        // negative size. For example, 8000 x 0 becomes 5000 x 1.
        this.width = MathUtils.clamp(initialWidth, 1, 5000)
        this.height = MathUtils.clamp(initialHeight, 1, 5000)
    }

    companion object {
        private const val TAG = "GLFrameBufferBuilder"
    }
}
