/*
 * Batches Spine skeleton attachments into one CPU-side vertex and index array, and issues one
 * indexed triangle draw for each run of attachments that share a texture. render walks the
 * skeleton draw order and turns each region or mesh attachment into interleaved x, y, r, g, b, a,
 * u, v vertices, or hands it to the SkeletonClipper while a clipping range is open. The result
 * goes to appendOrFlush, which copies it in through appendVertices and calls flush when the arrays
 * would overflow or the last slot is reached. flush uploads both arrays, binds the current texture
 * and draws.
 */
package com.oplus.renderdesign.data.spine

import android.opengl.GLES20
import com.badlogic.gdx.graphics.Color
import com.oplus.renderdesign.data.model.AtlasRegionBase
import com.sdk.effectfundation.gl.data.IndexVertexArray
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.gl.utils.Disposable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import com.esotericsoftware.spine.attachments.ClippingAttachment
import com.esotericsoftware.spine.attachments.MeshAttachment
import com.esotericsoftware.spine.attachments.RegionAttachment

/**
 * 批处理绘制器
 */
class SpineMeshBatcher : Disposable {
    /**
     * 绘制数据
     */
    private var mesh: IndexVertexArray? = null
    /**
     * Counts floats, not vertices, already written into vertices; dividing by 8 gives the vertex
     * count used to rebase incoming indices.
     */
    private var vertexFloatCount = 0
    /**
     * Indices queued since the last flush; this is the count handed to glDrawElements.
     */
    private var indexCount = 0

    /**
     * 非[Float] 数据（纹理、顶点索引、图形裁剪）
     */
    private var texture: Texture? = null
    /**
     * Two triangles covering a region attachment's four corners, in the order 0-1-2 and 2-3-0.
     */
    private val quadIndices = shortArrayOf(0, 1, 2, 2, 3, 0)
    private val clipper = SkeletonClipper()
    /**
     * 120000 floats hold 15000 eight-float vertices, so every rebased index stays below the 32767
     * limit of a signed short.
     */
    private var maxVertexFloats = 120000
    private var maxIndices = 40000
    /**
     * CPU-side staging arrays; appendVertices fills them from the front and flush zeroes them
     * after each draw.
     */
    private var vertices = FloatArray(maxVertexFloats)
    private var indices = ShortArray(maxIndices)

    /**
     * Creates the GPU buffers once with the same capacities as the staging arrays, because
     * updateBuffers always uploads the full capacity.
     */
    init {
        val vertex = FloatArray(maxVertexFloats)
        val index = ShortArray(maxIndices)
        allocateBuffers(vertex, index)
    }

    /**
     * Wraps each array in a native-order direct buffer at 4 bytes per float and 2 per short, so
     * 120000 floats become 480000 bytes, then rewinds it to position 0.
     */
    private fun allocateBuffers(vertices: FloatArray, indices: ShortArray) {
        this.mesh = IndexVertexArray(
            vertices.size,
            ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertices).position(0),
            indices.size,
            ByteBuffer.allocateDirect(indices.size * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(indices).position(0)
        )
    }

    /*
        缓冲区已满/绘制结束时 需要刷新数据
     */
    private fun flush(
        texture: Texture?,
        vertices: FloatArray?,
        indices: ShortArray?,
        indexCount: Int
    ) {
        // Both arrays are uploaded whole, zeroed tail included; only the first indexCount indices
        // are drawn.
        if (vertices != null && indices != null) {
            updateBuffers(vertices, indices)
        }
        /*
          绑定纹理
         */
        texture?.bind()
        mesh?.beforeDraw()
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            indexCount,  // 索引数量
            GLES20.GL_UNSIGNED_SHORT,
            0
        )
        mesh?.afterDraw()
        // Resetting the counters and zeroing the arrays starts the next batch empty; the texture
        // field is kept so the next attachment can compare against it.
        vertexFloatCount = 0
        this.indexCount = 0
        for (i in this.vertices.indices) this.vertices[i] = 0f
        for (i in this.indices.indices) this.indices[i] = 0
    }

    /**
     * 判断 并组合多个Attachment 对应的顶点数组
     */
    private fun appendOrFlush(
        slot: Slot,
        vertices: FloatArray,
        indices: ShortArray,
        vertexCount: Int,
        indexCount: Int,
        skeleton: Skeleton
    ) {
        // vertexCount is a float count here, since callers pass array sizes; the strict comparison
        // keeps the batch below full capacity.
        if (vertexFloatCount + vertexCount < maxVertexFloats && this.indexCount + indexCount < maxIndices) {
            // 填充顶点数据
            appendVertices(vertices, indices, vertexCount, indexCount)

            // 如果当前是最后一张 则刷新数据
            val currentSlot: Slot? = skeleton.drawOrder[skeleton.drawOrder.size - 1]
            if (slot == currentSlot) {
                // 绘制
                flush(this.texture, this.vertices, this.indices, this.indexCount)
            }
        } else {
            // On overflow the queued batch is drawn first, then the new data starts the emptied
            // batch; data larger than the whole capacity is not split.
            flush(this.texture, this.vertices, this.indices, this.indexCount)
            appendVertices(vertices, indices, vertexCount, indexCount)
        }
    }

    /**
     *  刷新顶点数据
     */
    private fun updateBuffers(vertices: FloatArray, indices: ShortArray) {
        mesh?.updateData(0, maxVertexFloats, vertices, maxIndices, indices)
    }

    /**
     * 填充顶点索引数据 并移动指针
     */
    private fun appendVertices(
        meshVertices: FloatArray,
        meshIndices: ShortArray,
        vertexCount: Int,
        indexCount: Int
    ) {
        meshVertices.copyInto(vertices, vertexFloatCount, 0, vertexCount)
        // Attachment indices are local to that attachment, so each is shifted by the vertices
        // already queued; after one quad of 32 floats, a second quad's 0, 1, 2 become 4, 5, 6.
        for (i in 0 until indexCount) indices[this.indexCount + i] =
            (meshIndices[i] + vertexFloatCount / 8).toShort()
        vertexFloatCount += vertexCount
        this.indexCount += indexCount
    }

    /**
     * 绑定顶点属性
     */
    fun bindAttributes(position: Int, texCoord: Int, color: Int) {
        // 顶点坐标
        if (position != -1) mesh?.setAttribute(
            position,
            2,
            0,
            8
        )
        // 顶点颜色
        if (color != -1) mesh?.setAttribute(
            color,
            4,
            2,
            8
        )
        // 纹理坐标
        if (texCoord != -1) mesh?.setAttribute(
            texCoord,
            2,
            6,
            8
        )
    }

    /**
     * Draws one skeleton; clipper state and batch counters carry across slots and are closed out
     * after the loop.
     */
    fun render(skeleton: Skeleton) {
        val skeletonColor = skeleton.color
        val drawOrder = skeleton.drawOrder

        // vertexSize is the stride computeWorldVertices writes with: 8 leaves room for color and
        // UV between positions, while 2 packs bare x, y pairs for the clipper, which receives UVs
        // and color separately.
        for (slot in drawOrder) {
            // 判断是否裁剪渲染
            val vertexSize = if (clipper.isClipping) 2 else 8
            // 未显示的图层不会被渲染
            if (!slot.bone.isActive) {
                // clipEnd still runs for inactive slots so a clipping range that ends on this slot
                // is closed.
                clipper.clipEnd(slot)
                continue
            }
            // 用于存储单个 Slot 内 Attachment 的属性
            val attachmentVertices: FloatArray?
            val attachmentUvs: FloatArray?
            val attachmentTriangles: ShortArray?
            val skeletonAttachmentColor: Color?
            val numFloats: Int
            val attachmentTexture: Texture?

            val attachment = slot.attachment
            if (attachment is RegionAttachment) {
                val regionAttachment = attachment
                // Region attachments always yield four vertices, so numFloats is vertexSize * 4:
                // 32 floats unclipped, 8 when clipping.
                attachmentTexture = (regionAttachment.region as AtlasRegionBase).texture
                // 长度 4 * 顶点数
                numFloats = vertexSize shl 2
                // 计算获取顶点
                attachmentVertices = FloatArray(32)
                regionAttachment.computeWorldVertices(slot.bone, attachmentVertices, 0, vertexSize)
                // 纹理坐标
                attachmentUvs = regionAttachment.getUVs()
                // Attachment 颜色
                skeletonAttachmentColor = regionAttachment.color
                // 绘制顶点组合
                attachmentTriangles = quadIndices
            } else if (attachment is MeshAttachment) {
                val meshAttachment = attachment
                // worldVerticesLength counts x and y separately, so shifting right by one gives
                // the vertex count; 10 gives 5 vertices and 40 floats unclipped.
                numFloats = (meshAttachment.worldVerticesLength shr 1) * vertexSize
                attachmentVertices = FloatArray((meshAttachment.worldVerticesLength shr 1) * vertexSize)
                meshAttachment.computeWorldVertices(
                    slot,
                    0,
                    meshAttachment.worldVerticesLength,
                    attachmentVertices,
                    0,
                    vertexSize
                )
                attachmentTexture = (meshAttachment.region as AtlasRegionBase).texture
                attachmentUvs = meshAttachment.getUVs()
                skeletonAttachmentColor = meshAttachment.color
                attachmentTriangles = meshAttachment.triangles
            } else if (attachment is ClippingAttachment) {
                val clip = attachment
                // A clipping attachment draws nothing; it only starts clipping for the slots that
                // follow until its end slot.
                clipper.clipStart(slot, clip)
                continue
            } else {
                // Other attachment types get no texture, so they are skipped below but still reach
                // clipEnd.
                attachmentUvs = null
                attachmentTriangles = null
                attachmentVertices = null
                skeletonAttachmentColor = null
                attachmentTexture = null
                numFloats = 0
            }
            // 绘制的核心逻辑
            if (attachmentTexture != null) {
                val slotColor = slot.color
                // 计算颜色
                val finalAlpha = skeletonColor.a * slotColor.a * (skeletonAttachmentColor?.a ?: 0f)
                val color = Color(
                    skeletonColor.r * slotColor.r * (skeletonAttachmentColor?.r ?: 0f) * finalAlpha,
                    skeletonColor.g * slotColor.g * (skeletonAttachmentColor?.g ?: 0f) * finalAlpha,
                    skeletonColor.b * slotColor.b * (skeletonAttachmentColor?.b ?: 0f) * finalAlpha,
                    finalAlpha
                )
                // A texture change ends the batch: queued geometry is drawn with the old texture
                // before this.texture is replaced.
                if (this.texture !== attachmentTexture && indexCount != 0) {
                    flush(this.texture, this.vertices, this.indices, indexCount)
                }
                this.texture = attachmentTexture
                // 是否需要裁剪
                if (clipper.isClipping) {
                    clipper.clipTriangles(
                        attachmentVertices,
                        numFloats,
                        attachmentTriangles,
                        attachmentTriangles?.size ?: 0,
                        attachmentUvs,
                        color.toFloatBits(),
                        0f,
                        false
                    )
                    val clippedVertices = clipper.clippedVertices.items
                    val clippedTriangles = clipper.clippedTriangles.items

                    // The clipper's size fields are used instead of array lengths, because the
                    // items arrays can be longer than their content.
                    appendOrFlush(
                        slot,
                        clippedVertices,
                        clippedTriangles,
                        clipper.clippedVertices.size,
                        clipper.clippedTriangles.size,
                        skeleton
                    )
                } else {
                    // Fills the color and UV slots of each eight-float vertex; for a region, j
                    // takes 2, 10, 18, 26 while ii walks UV pairs 0, 2, 4, 6.
                    var j = 2
                    var ii = 0
                    while (j < numFloats) {
                        attachmentVertices?.let { vertices ->
                            vertices[j] = color.r
                            vertices[j + 1] = color.g
                            vertices[j + 2] = color.b
                            vertices[j + 3] = color.a
                            attachmentUvs?.let {
                                vertices[j + 4] = it[ii]
                                vertices[j + 5] = it[ii + 1]
                            }
                        }
                        j += 8
                        ii += 2
                    }
                    attachmentVertices?.let { vertices ->
                        attachmentTriangles?.let { triangles ->
                            appendOrFlush(
                                slot,
                                vertices,
                                triangles,
                                vertices.size,
                                triangles.size,
                                skeleton
                            )
                        }
                    }
                }
            }

            clipper.clipEnd(slot)
        } // for 结束
        clipper.clipEnd()

        // Draws whatever remains queued with the texture of the last drawn attachment.
        if (indexCount != 0) flush(texture, this.vertices, indices, indexCount)
    }

    override fun dispose() {
        mesh?.dispose()
    }

    companion object
}
