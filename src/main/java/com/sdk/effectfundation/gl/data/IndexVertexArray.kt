/*
 * Wraps a GL ES 3.0 vertex array object with a float vertex buffer and a short index buffer, both
 * created for dynamic updates. The constructor creates the array first and makes buffers only if
 * that worked; each failure is logged and leaves an id of 0. setAttribute records the layout
 * inside the array, beforeDraw and afterDraw bracket an indexed draw, and updateData rewrites both
 * buffers by mapping them. Every method needs a current GL context on the calling thread.
 */
package com.sdk.effectfundation.gl.data

import android.opengl.GLES30

import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.Debugger
import com.sdk.effectfundation.utils.GLTool

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

class IndexVertexArray(
    vertexCount: Int, vertexData: Buffer?, indexCount: Int, indexData: Buffer?
) : Disposable {
    /**
     * A value of 0 means creation failed; the other methods still pass it to GL.
     */
    private val mVertexArrayId: Int
    private val mVertexBufferId: Int
    private val mIndexBufferId: Int

    fun beforeDraw() {
        GLES30.glBindVertexArray(mVertexArrayId)
        // The index buffer was bound in init while no array was bound, so the array does not hold
        // it yet; binding it here after the array stores it for the draw.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferId)
    }

    fun afterDraw() {
        // Unbinding the index buffer while the array is still bound clears the array's index
        // binding, which is why beforeDraw binds it again each time.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES30.glBindVertexArray(0)
    }

    override fun dispose() {
        GLES30.glDeleteBuffers(1, intArrayOf(mVertexBufferId), 0)
        GLES30.glDeleteBuffers(1, intArrayOf(mIndexBufferId), 0)
        GLES30.glDeleteVertexArrays(1, intArrayOf(mVertexArrayId), 0)
    }

    /**
     * Offset and stride are counted in floats and become bytes: with 5 floats per vertex (position
     * 3, uv 2), setAttribute(1, 2, 3, 5) gives stride 20 and offset 12 bytes. The array is bound
     * first so the pointer is stored in it.
     */
    fun setAttribute(index: Int, size: Int, offset: Int, stride: Int) {
        GLES30.glBindVertexArray(mVertexArrayId)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId)
        GLES30.glEnableVertexAttribArray(index)
        GLES30.glVertexAttribPointer(
            index, size, GLES30.GL_FLOAT, false, stride * 4, offset * 4
        )
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glBindVertexArray(0)
    }

    fun disableVertexAttribute(index: Int) {
        // Acts on whichever array is bound at call time, not necessarily this one.
        GLES30.glDisableVertexAttribArray(index)
    }

    fun updateData(
        offset: Int, length: Int, data: FloatArray, indexLength: Int, index: ShortArray
    ) {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId)
        // Offset and length are in floats: offset 8 and length 16 map bytes 32 to 96. The
        // invalidate flag discards the whole buffer, so floats outside the range become undefined.
        // data must fit in length floats, or put throws.
        val bufferPoints = GLES30.glMapBufferRange(
            GLES30.GL_ARRAY_BUFFER, offset * 4, length * 4,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        ) as ByteBuffer?
        bufferPoints?.order(ByteOrder.nativeOrder())
        // A null mapping skips the write; the buffer is still unmapped below.
        bufferPoints?.asFloatBuffer()?.put(data)?.position(0)

        // Drawing from a buffer that is still mapped is an error, so it is unmapped first.
        GLES30.glUnmapBuffer(GLES30.GL_ARRAY_BUFFER)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferId)
        // Indices are written from the start of the buffer; length is counted in shorts, 2 bytes each.
        val bufferIndex = GLES30.glMapBufferRange(
            GLES30.GL_ELEMENT_ARRAY_BUFFER, 0, indexLength * 2,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        ) as ByteBuffer?
        bufferIndex?.order(ByteOrder.nativeOrder())
        bufferIndex?.asShortBuffer()?.put(index)?.position(0)
        GLES30.glUnmapBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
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
                // vertexCount is a count of floats at 4 bytes each, so 4 vertices of 5 floats pass
                // 20 and allocate 80 bytes.
                GLES30.glBufferData(
                    GLES30.GL_ARRAY_BUFFER, vertexCount * 4, vertexData, GLES30.GL_DYNAMIC_DRAW
                )
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
            }
        }
        mVertexBufferId = buffer

        buffer = 0
        if (mVertexArrayId == 0) {
            Debugger.e("can not create array objects")
        } else {
            buffer = GLTool.glGenBuffer()

            if (buffer == 0) {
                Debugger.e("can not create vertex buffer objects")
            } else {
                GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, buffer)
                // indexCount is a count of shorts, 2 bytes each.
                GLES30.glBufferData(
                    GLES30.GL_ELEMENT_ARRAY_BUFFER,
                    indexCount * 2,
                    indexData,
                    GLES30.GL_DYNAMIC_DRAW
                )
                GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
            }
        }
        mIndexBufferId = buffer

        // GL errors are checked only in develop mode.
        if (Debugger.isDevelopMode()) {
            val glError = Debugger.checkGlError()
            if (glError != null) {
                Debugger.printTrace("create vertexArray error: $glError")
            }
        }
    }
}
