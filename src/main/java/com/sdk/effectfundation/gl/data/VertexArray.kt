/*
 * Wraps a GL ES 3.0 vertex array object around a single float vertex buffer, with no index buffer,
 * for non-indexed draws. The constructor creates the array first and makes the buffer only if that
 * worked; failures are logged and leave an id of 0. setAttribute stores the layout in the array,
 * beforeDraw and afterDraw bind and unbind it, and updateData rewrites a range by mapping the
 * buffer.
 */
package com.sdk.effectfundation.gl.data

import android.opengl.GLES30

import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.Debugger
import com.sdk.effectfundation.utils.GLTool

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class VertexArray(vertexCount: Int, vertexData: Buffer?)
    : Disposable {
    private val mVertexArrayId: Int
    private val mVertexBufferId: Int

    override fun dispose() {
        GLES30.glDeleteBuffers(1, intArrayOf(mVertexBufferId), 0)
        GLES30.glDeleteVertexArrays(1, intArrayOf(mVertexArrayId), 0)
    }

    fun beforeDraw() {
        GLES30.glBindVertexArray(mVertexArrayId)
    }

    fun afterDraw() {
        GLES30.glBindVertexArray(0)
    }

    /**
     * Offset and stride count floats and become bytes: with 4 floats per vertex, setAttribute(1,
     * 2, 2, 4) gives stride 16 and offset 8 bytes.
     */
    fun setAttribute(index: Int, size: Int, offset: Int, stride: Int) {
        GLES30.glBindVertexArray(mVertexArrayId)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId)
        GLES30.glEnableVertexAttribArray(index)
        GLES30.glVertexAttribPointer(
            index, size, GLES30.GL_FLOAT, false, stride * 4, offset * 4)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glBindVertexArray(0)
    }

    /**
     * Acts on whichever array is bound at call time.
     */
    fun disableVertexAttribute(index: Int) {
        GLES30.glDisableVertexAttribArray(index)
    }

    /**
     * The invalidate flag discards the whole buffer, so floats outside the mapped range become
     * undefined.
     */
    fun updateData(offset: Int, length: Int, data: Buffer) {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId)
        val bufferPoints = GLES30.glMapBufferRange(
            GLES30.GL_ARRAY_BUFFER,
            offset * 4,
            length * 4,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        ) as ByteBuffer
        bufferPoints.order(ByteOrder.nativeOrder())
        // data must be a FloatBuffer, or the cast throws; its floats are copied from its current
        // position, which advances, so rewind it before reuse. A null mapping makes the cast above
        // throw.
        bufferPoints.asFloatBuffer().put(data as FloatBuffer).position(0)
        GLES30.glUnmapBuffer(GLES30.GL_ARRAY_BUFFER)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
    }

    init {
        val vertexArray = IntArray(1)
        GLES30.glGenVertexArrays(1, vertexArray, 0)
        mVertexArrayId = vertexArray[0]

        var buffer = 0
        if (mVertexArrayId == 0) {
            Debugger.e("can not create array objects")
        } else {
            buffer = GLTool.glGenBuffer()

            if (buffer == 0) {
                Debugger.e("can not create vertex buffer objects")
            } else {
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer)
                // vertexCount counts floats, 4 bytes each; static usage means the data is meant to
                // change rarely.
                GLES30.glBufferData(
                    GLES30.GL_ARRAY_BUFFER, vertexCount * 4, vertexData, GLES30.GL_STATIC_DRAW)
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
            }
        }
        mVertexBufferId = buffer

        if (Debugger.isDevelopMode()) {
            val glError = Debugger.checkGlError()
            if (glError != null) {
                Debugger.printTrace("create vertexArray error: $glError")
            }
        }
    }
}
