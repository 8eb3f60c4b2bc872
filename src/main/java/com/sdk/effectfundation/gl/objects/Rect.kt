/*
 * Wraps an interleaved float array, three position floats then two texture floats per vertex, in a
 * direct buffer and a VertexArray. The secondary constructor builds that array for a rectangle
 * centred on vertexOffset, with texture coordinates spanning one unit from textureOffset. Setting
 * anti to false flips those coordinates vertically. Callers bind the locations, draw, unbind, then
 * dispose.
 */
package com.sdk.effectfundation.gl.objects

import android.opengl.GLES20
import com.sdk.effectfundation.gl.data.VertexArray
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.math.Vector2
import com.sdk.effectfundation.math.Vector3
import java.nio.ByteBuffer
import java.nio.ByteOrder

/******************************************************
 * @Description 正常矩形
 ******************************************************/
open class Rect(array: FloatArray) : Disposable {
    private val mVertexArray: VertexArray

    companion object {
        private const val TAG = "Rect"
        // 每个顶点有5个元素, 前3个位置元素,后两个为纹理坐标
        private const val TOTAL_COMPONENT_COUNT = 5
        // 顶点一份float个数
        private const val POSITION_COMPONENT_COUNT = 3
        // 纹理顶点一份float个数
        private const val TEXTURE_COOR_COMPONENT_COUNT = 2
    }

    /**
     * The array is taken as given, but draw reads only the first four vertices, which is 20
     * floats.
     */
    init {
        // Four bytes per float in native order; position(0) rewinds after put so reading starts at
        // the first float.
        val vertexBuffer = ByteBuffer.allocateDirect(array.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(array).position(0)

        mVertexArray = VertexArray(array.size, vertexBuffer)
    }

    /**
     * @param anti 是否将纹理颠倒, true不颠倒, false颠倒
     * @param width 矩形顶点的宽
     * @param height 矩形顶点的高
     * @param vertexOffset 顶点偏移: (0, 0, 0)的时候为中心, 偏移量(-1, 1, 0)的时候为左上角, (1, -1, 0)的时候为右下角
     * @param textureOffset 纹理偏移: 默认(0, 0)的时候为左上角, 为(1, 1)的时候为右下角
     */
    constructor (anti: Boolean = true, width: Float = 2f, height: Float = -2f,
                 vertexOffset: Vector3 = Vector3(0f, 0f, 0f),
                 textureOffset: Vector2 = Vector2(0f, 0f)) :
            this(if (anti) {
                // Default width 2 and height -2 give corners (-1,-1), (1,-1), (-1,1), (1,1) in
                // strip order with texture (0,0), (1,0), (0,1), (1,1); a textureOffset of (0.5, 0)
                // shifts u to 0.5..1.5.
                floatArrayOf(
                    -width / 2 + vertexOffset.x, height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 0f, textureOffset.y + 0f,

                    width / 2 + vertexOffset.x, height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 1f, textureOffset.y + 0f,

                    -width / 2 + vertexOffset.x, -height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 0f, textureOffset.y + 1f,

                    width / 2 + vertexOffset.x, -height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 1f, textureOffset.y + 1f
                )
            } else {
                // Same positions with the two v values exchanged, so the first row samples y+1 and
                // the second row y.
                floatArrayOf(
                    -width / 2 + vertexOffset.x, height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 0f, textureOffset.y + 1f,

                    width / 2 + vertexOffset.x, height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 1f, textureOffset.y + 1f,

                    -width / 2 + vertexOffset.x, -height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 0f, textureOffset.y + 0f,

                    width / 2 + vertexOffset.x, -height / 2 + vertexOffset.y, vertexOffset.z,
                    textureOffset.x + 1f, textureOffset.y + 0f
                )
            }) {

    }

    override fun dispose() {
        mVertexArray.dispose()
    }

    /**
     * Draws four vertices as a triangle strip, giving triangles (0,1,2) and (1,2,3); attributes
     * must be bound first.
     */
    open fun draw() {
        mVertexArray.beforeDraw()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        mVertexArray.afterDraw()
    }

    fun bindAttribute(attributeLocation: Int, componentCount: Int, offset: Int, dataStride: Int) {
        mVertexArray.setAttribute(attributeLocation, componentCount, offset, dataStride)
    }

    /**
     * Position reads 3 floats at offset 0 and texture reads 2 floats at offset 3, both with stride
     * 5; a location of -1, meaning the program lacks that attribute, is skipped.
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

    /**
     * Disables what bindAttribute enabled, with the same -1 skip; call after draw.
     */
    fun unbindAttribute(positionLocation: Int, textureLocation: Int) {
        if (positionLocation != -1) {
            mVertexArray.disableVertexAttribute(positionLocation)
        }
        if (textureLocation != -1) {
            mVertexArray.disableVertexAttribute(textureLocation)
        }
    }

}
