package com.sdk.effectfundation.gl.framebuffer

/** The plain builder: builds a FrameBuffer from the collected specs. */
class FrameBufferBuilder(initialWidth: Int, initialHeight: Int) : GLFrameBufferBuilder(initialWidth, initialHeight) {
    override fun build(): FrameBuffer = FrameBuffer(this)
}
