package com.sdk.effectfundation.gl.framebuffer

/** A renderbuffer attachment: its GL internal format (e.g. GL_DEPTH_COMPONENT16). */
class FrameBufferRenderBufferAttachmentSpec(val internalFormat: Int)
