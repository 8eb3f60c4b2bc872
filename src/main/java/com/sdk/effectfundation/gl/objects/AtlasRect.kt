/*
 * Builds a four-vertex textured quad whose texture coordinates cover u from x to z and v from y to
 * w of a Vector4. It stores the quad in a VertexArray as interleaved floats, three for position
 * then two for texture. The constructor creates that VertexArray, and updateData refills it while
 * keeping the construction-time vertex offset. When anti is false, width and height are swapped
 * and the region is mapped a quarter turn rotated. Callers bind attributes, call draw, unbind with
 * the same locations, and finally dispose.
 */
package com.sdk.effectfundation.gl.objects

import android.opengl.GLES20
import com.sdk.effectfundation.gl.data.VertexArray
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.math.Vector3
import com.sdk.effectfundation.math.Vector4
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 图集矩形
 */
open class AtlasRect(anti: Boolean = true, width: Float = 2f, height: Float = -2f,
                vertexOffset: Vector3 = Vector3(0f, 0f, 0f),
                textureOffset: Vector4 = Vector4(0f, 0f, 0f, 0f)) : Disposable {
    private val mVertexArray: VertexArray
    private var mAnti = anti
    private var mWidth = 0f
    private var mHeight = 0f
    /**
     * Kept because updateData takes no vertex offset and rebuilds positions around this one.
     */
    private var mVertexOffset = vertexOffset
    private var mTextureOffset = textureOffset

    companion object {
        // 每个顶点有5个元素, 前3个位置元素,后两个为纹理坐标
        private const val TOTAL_COMPONENT_COUNT = 5
        // 顶点一份float个数
        private const val POSITION_COMPONENT_COUNT = 3
        // 纹理顶点一份float个数
        private const val TEXTURE_COOR_COMPONENT_COUNT = 2
    }

    init {
        mAnti = anti
        // Non-anti swaps the sides: with the defaults width 2 and height -2, mWidth becomes -2 and
        // mHeight 2, so the first vertex lands at (1, 1, 0) instead of (-1, -1, 0).
        mWidth = if (mAnti) {
            width
        } else {
            height
        }
        mHeight = if (mAnti) {
            height
        } else {
            width
        }
        mVertexOffset = vertexOffset
        mTextureOffset = textureOffset

        val vertex: FloatArray
        // Vertices run top-left, top-right, bottom-left, bottom-right in half-size terms, which
        // GL_TRIANGLE_STRIP turns into triangles (0,1,2) and (1,2,3); with a negative height the
        // first row sits at negative y.
        if (mAnti) {
            vertex = floatArrayOf(
                -mWidth / 2 + vertexOffset.x, mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.x, textureOffset.y,

                mWidth / 2 + vertexOffset.x, mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.z, textureOffset.y,

                -mWidth / 2 + vertexOffset.x, -mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.x, textureOffset.w,

                mWidth / 2 + vertexOffset.x, -mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.z, textureOffset.w
            )
        } else {
            // Same positions, but the corners take (x,w), (x,y), (z,w), (z,y), so each texture
            // corner moves one step around the quad.
            vertex = floatArrayOf(
                -mWidth / 2 + vertexOffset.x, mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.x, textureOffset.w,

                mWidth / 2 + vertexOffset.x, mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.x, textureOffset.y,

                -mWidth / 2 + vertexOffset.x, -mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.z, textureOffset.w,

                mWidth / 2 + vertexOffset.x, -mHeight / 2 + vertexOffset.y, vertexOffset.z,
                textureOffset.z, textureOffset.y
            )
        }

        // Four bytes per float, so 20 floats take 80 bytes; position(0) rewinds after put so
        // reading starts at the first float.
        val vertexBuffer = ByteBuffer.allocateDirect(vertex.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(vertex).position(0)

        mVertexArray = VertexArray(vertex.size, vertexBuffer)
    }

    override fun dispose() {
        mVertexArray.dispose()
    }

    /**
     * Always draws exactly four vertices, so attributes must already be bound.
     */
    open fun draw() {
        mVertexArray.beforeDraw()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        mVertexArray.afterDraw()
    }

    /**
     * Passes the layout straight through; the two-location overload uses offset 3 and stride 5,
     * counted in floats.
     */
    fun bindAttribute(attributeLocation: Int, componentCount: Int, offset: Int, dataStride: Int) {
        mVertexArray.setAttribute(attributeLocation, componentCount, offset, dataStride)
    }

    /**
     * A location of -1, which GL reports for an attribute the program lacks, is skipped, so a
     * shader without texture input still works.
     */
    fun bindAttribute(positionLocation: Int, textureLocation: Int) {
        if (positionLocation != -1) {
            mVertexArray.setAttribute(
                positionLocation,
                POSITION_COMPONENT_COUNT, 0,
                TOTAL_COMPONENT_COUNT
            )
        }

        if (textureLocation != -1) {
            mVertexArray.setAttribute(
                textureLocation,
                TEXTURE_COOR_COMPONENT_COUNT, POSITION_COMPONENT_COUNT,
                TOTAL_COMPONENT_COUNT
            )
        }
    }

    fun unbindAttribute(positionLocation: Int, textureLocation: Int) {
        if (positionLocation != -1) {
            mVertexArray.disableVertexAttribute(positionLocation)
        }
        if (textureLocation != -1) {
            mVertexArray.disableVertexAttribute(textureLocation)
        }
    }

    /**
     * Rebuilds all 20 floats exactly as init does, swapping sizes for non-anti, then writes them
     * from element 0.
     */
    fun updateData(anti: Boolean = true, width: Float, height: Float, offset: Vector4) {
        mAnti = anti
        mWidth = if (mAnti) width else height
        mHeight = if (mAnti) height else width
        mTextureOffset = offset
        val vertex: FloatArray
        if (mAnti) {
            vertex = floatArrayOf(
                -mWidth / 2 + mVertexOffset.x, mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.x, offset.y,

                mWidth / 2 + mVertexOffset.x, mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.z, offset.y,

                -mWidth / 2 + mVertexOffset.x, -mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.x, offset.w,

                mWidth / 2 + mVertexOffset.x, -mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.z, offset.w
            )
        } else {
            vertex = floatArrayOf(
                -mWidth / 2 + mVertexOffset.x, mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.x, offset.w,

                mWidth / 2 + mVertexOffset.x, mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.x, offset.y,

                -mWidth / 2 + mVertexOffset.x, -mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.z, offset.w,

                mWidth / 2 + mVertexOffset.x, -mHeight / 2 + mVertexOffset.y, mVertexOffset.z,
                offset.z, offset.y
            )
        }
        
        val vertexBuffer = ByteBuffer.allocateDirect(vertex.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(vertex).position(0)
        mVertexArray.updateData(0, vertex.size, vertexBuffer)
    }
}
