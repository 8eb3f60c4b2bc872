/*
 * Wraps one GL frame buffer object built from a GLFrameBufferBuilder description: the constructor
 * runs build(), which allocates render buffers and textures, attaches them, checks completeness
 * and unbinds. A pass brackets drawing with begin(), which binds this buffer and sets the viewport
 * to its size, and end(), which rebinds the default buffer and restores the caller's viewport.
 * colorBufferTexture exposes the first texture for reading, and dispose() frees every GL object.
 * All GL calls assume a current context on the calling thread.
 */
package com.sdk.effectfundation.gl.framebuffer

import android.opengl.GLES30

import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.texture.GLTexture
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.gl.texture.texturedata.TextureData
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.Debugger
import com.sdk.effectfundation.utils.GLTool

class FrameBuffer: Disposable {

    /**
     * Handle from glGenFramebuffer in build(); deleted in destroy() or when the completeness check
     * fails.
     */
    private var mFBOHandle = 0
    /**
     * Stays -1 unless the builder asked for a separate depth render buffer.
     */
    private var mDepthBufferHandle = -1
    private var mStencilBufferHandle = -1
    /**
     * Used only when mHasDepthStencilPackedBuffer is true; destroy() then deletes this one instead
     * of the separate depth and stencil handles.
     */
    private var mDepthStencilPackedBufferHandle = 0
    private var mHasDepthStencilPackedBuffer = false
    private var mTextureAttachments = arrayListOf<Texture>()
    /**
     * True when the builder listed more than one texture spec, which selects the glDrawBuffers
     * path in build().
     */
    private var mIsMRT = false
    /**
     * Source of width, height and the attachment list; the width and height getters read through
     * it.
     */
    private var mBufferBuilder : GLFrameBufferBuilder? = null

    /**
     * Builds at once, so a current GL context is required and an incomplete buffer throws
     * IllegalStateException.
     */
    constructor(bufferBuilder: GLFrameBufferBuilder) {
        mBufferBuilder = bufferBuilder
        build()
    }

    //No param about building FrameBufferBuilder
    constructor(format: PixelFormat,
                initialWidth: Int,
                initialHeight: Int,
                hasDepth: Boolean,
                hasStencil: Boolean = false) {

        // One color texture gives a single texture spec, so build() takes the non-MRT path;
        // hasStencil adds a separate stencil render buffer, not a packed one.
        val builder : GLFrameBufferBuilder = FrameBufferBuilder(initialWidth, initialHeight)

        builder.addBasicColorTextureAttachment(format)
        if(hasDepth){
            builder.addBasicDepthRenderBuffer()
        }
        if(hasStencil){
            builder.addBasicStencilRenderBuffer()
        }

        mBufferBuilder = builder

        build()
    }

    private fun attachFrameBufferColorTexture(texture: Texture) {
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texture.handle, 0)
    }

    /**
     * The FBO stays bound through all attachment calls, because glFramebufferTexture2D and
     * glFramebufferRenderbuffer act on the bound GL_FRAMEBUFFER.
     */
    private fun build() {
        //First create the frame buffer itself
        mFBOHandle = GLTool.glGenFramebuffer()

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFBOHandle)

        if(mBufferBuilder != null){
            val width = mBufferBuilder!!.width
            val height = mBufferBuilder!!.height
            if(mBufferBuilder!!.hasDepthRenderBuffer){
                mDepthBufferHandle = GLTool.glGenRenderbuffer()
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, mDepthBufferHandle)
                GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, mBufferBuilder!!.depthRenderBufferSpec!!.internalFormat, width, height)
            }
            if(mBufferBuilder!!.hasStencilRenderBuffer){
                mStencilBufferHandle = GLTool.glGenRenderbuffer()
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, mStencilBufferHandle)
                GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, mBufferBuilder!!.stencilRenderBufferSpec!!.internalFormat, width, height)
            }
            if(mBufferBuilder!!.hasPackedStencilDepthRenderBuffer){
                mDepthStencilPackedBufferHandle = GLTool.glGenRenderbuffer()
                mHasDepthStencilPackedBuffer = true
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, mDepthStencilPackedBufferHandle)
                GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, mBufferBuilder!!.packedStencilDepthRenderBufferSpec!!.internalFormat, width, height)
            }
            // Any two specs count, so one color plus one depth texture also takes this path.
            mIsMRT = (mBufferBuilder!!.textureAttachmentSpecs.size > 1)
            var colorTextureCounter = 0
            if(mIsMRT) {
                for (textureSpec in mBufferBuilder!!.textureAttachmentSpecs) {
                    val texture = createTexture(textureSpec)
                    mTextureAttachments.add(texture)
                    // Example: specs color, depth, color give COLOR_ATTACHMENT0 and
                    // COLOR_ATTACHMENT1, with the depth texture on GL_DEPTH_ATTACHMENT and
                    // colorTextureCounter ending at 2.
                    if (textureSpec.isColorTexture) {
                        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0 + colorTextureCounter, GLES30.GL_TEXTURE_2D, texture.handle, 0)
                        colorTextureCounter++
                    } else {
                        if(textureSpec.isDepth){
                            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_TEXTURE_2D, texture.handle, 0)
                        }else if(textureSpec.isStencil){
                            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT, GLES30.GL_TEXTURE_2D, texture.handle, 0)
                        }
                    }
                }
            } else {
                // first() throws NoSuchElementException if no texture attachment was added to the
                // builder.
                val texture = createTexture(mBufferBuilder!!.textureAttachmentSpecs.first())
                mTextureAttachments.add(texture)
                GLES30.glBindTexture(texture.mTarget, texture.handle)
            }
            if(mIsMRT){
                // Lists only the color attachments so fragment outputs map to them in order; with
                // a counter of 2 this is COLOR_ATTACHMENT0 and COLOR_ATTACHMENT0 + 1.
                val intBuffer = IntArray(colorTextureCounter)
                for(i in 0 until colorTextureCounter){
                    intBuffer[i] = GLES30.GL_COLOR_ATTACHMENT0 + i
                }
                GLES30.glDrawBuffers(colorTextureCounter, intBuffer, 0)
            }else{
                attachFrameBufferColorTexture(mTextureAttachments.first())
            }
            if(mBufferBuilder!!.hasDepthRenderBuffer){
                GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, mDepthBufferHandle)
            }
            if(mBufferBuilder!!.hasStencilRenderBuffer){
                GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, mStencilBufferHandle)
            }
            if(mBufferBuilder!!.hasPackedStencilDepthRenderBuffer){
                GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, mDepthStencilPackedBufferHandle)
            }

            // Unbinds render buffer and textures so later GL code does not modify these
            // attachments by accident.
            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0)
            for (tex in mTextureAttachments) {
                GLES30.glBindTexture(tex.mTarget, 0)
            }

            // The status is read before unbinding because it applies to the currently bound frame
            // buffer.
            val result = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)

            // On failure every GL object made above is deleted before throwing, so a failed
            // constructor leaves no frame buffer to dispose.
            if (result != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                for (tex in mTextureAttachments) {
                    disposeColorTexture(tex)
                }

                if (mHasDepthStencilPackedBuffer) {
                    GLTool.glDeleteRenderbuffer(mDepthStencilPackedBufferHandle)
                } else {
                    if (mBufferBuilder!!.hasDepthRenderBuffer) {
                        GLTool.glDeleteRenderbuffer(mDepthBufferHandle)
                    }
                    if (mBufferBuilder!!.hasStencilRenderBuffer) {
                        GLTool.glDeleteRenderbuffer(mStencilBufferHandle)
                    }
                }
                GLTool.glDeleteFramebuffer(mFBOHandle)

                if (result == GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: incomplete attachment")
                }
                if (result == GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: incomplete dimensions")
                }
                if (result == GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: missing attachment")
                }
                if (result == GLES30.GL_FRAMEBUFFER_UNSUPPORTED) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: unsupported combination of formats")
                }
                throw IllegalStateException("Frame buffer couldn't be constructed: unknown error $result")
            }
        }
    }

    /**
     * Size comes from the width and height getters, so every attachment matches the builder's
     * dimensions; linear filtering and edge clamping suit sampling the result as a full-screen
     * texture.
     */
    private fun createTexture(attachmentSpec: FrameBufferTextureAttachmentSpec): Texture {
        val data = TextureData.Factory.createWithFormat(attachmentSpec.format, width, height)
        val texture = Texture(data)
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
        return texture
    }

    /**
     * Frees textures, then render buffers, then the FBO; handles are not reset afterwards.
     */
    private fun destroy() {
        for (tex in mTextureAttachments) {
            disposeColorTexture(tex)
        }

        if (mHasDepthStencilPackedBuffer) {
            GLTool.glDeleteRenderbuffer(mDepthStencilPackedBufferHandle)
        } else {
            if (mBufferBuilder != null) {
                if (mBufferBuilder!!.hasDepthRenderBuffer) {
                    GLTool.glDeleteRenderbuffer(mDepthBufferHandle)
                }
                if (mBufferBuilder!!.hasStencilRenderBuffer) {
                    GLTool.glDeleteRenderbuffer(mStencilBufferHandle)
                }
            }
        }
        GLTool.glDeleteFramebuffer(mFBOHandle)
    }

    private fun disposeColorTexture(colorTexture: GLTexture) {
        colorTexture.dispose()
    }

    /**
     * The viewport covers the whole buffer, so callers must pass their own viewport to end() to
     * restore it.
     */
    fun begin() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFBOHandle)

        if (mBufferBuilder != null) {
            GLES30.glViewport(0, 0, mBufferBuilder!!.width, mBufferBuilder!!.height)
        } else {
            Debugger.e(TAG, "bind() error BufferBuilder is null!!")
        }
    }

    override fun dispose() {
        destroy()
    }

    //Will reset all previous bound frame buffer
    fun end(viewportX : Int,
            viewportY : Int,
            viewportWidth : Int,
            viewportHeight : Int
    ) {
        // Binds the default buffer rather than whatever was bound before begin(), so an outer
        // buffer must be begun again after a nested pass ends.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, DEFAULT_FBO_HANDLE)
        GLES30.glViewport(viewportX, viewportY, viewportWidth, viewportHeight)
    }

    val  width: Int get() {
        return if(mBufferBuilder != null) {
           mBufferBuilder!!.width
        } else 0
    }

    val height: Int get() {
        return if(mBufferBuilder != null) {
            mBufferBuilder!!.height
        } else 0
    }

    /**
     * first() throws if the list is empty; with several attachments this is the first spec in
     * builder order, which is a depth texture if that was added first.
     */
    val colorBufferTexture: Texture? get() {
        return mTextureAttachments.first()
    }

    companion object {
        private const val DEFAULT_FBO_HANDLE = 0
        private const val TAG = "FrameBuffer"
    }
}
