/*
 * Builds Spine skeleton data from JSON text and resolves region and mesh attachments against a
 * texture atlas. The reader is read to the end and closed when the object is constructed. Each
 * readSkeletonData call parses the stored text again and passes this object to the spine-libgdx
 * SkeletonJson as its attachment loader.
 */
package com.oplus.renderdesign.data.spine

import com.badlogic.gdx.utils.JsonReader
import com.esotericsoftware.spine.Skin
import com.esotericsoftware.spine.attachments.AttachmentLoader
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment
import com.esotericsoftware.spine.attachments.ClippingAttachment
import com.esotericsoftware.spine.attachments.MeshAttachment
import com.esotericsoftware.spine.attachments.PathAttachment
import com.esotericsoftware.spine.attachments.PointAttachment
import com.esotericsoftware.spine.attachments.RegionAttachment
import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.model.AtlasFile
import java.io.Reader

/**
 * A skeleton json file read once from [reader]; its skeleton data is built on demand against the
 * regions of [atlas] (set before [readSkeletonData]).
 */
class SkeletonJson(reader: Reader) : AttachmentLoader {
    /**
     * The whole file is held as text, so readSkeletonData can be called more than once without the
     * reader.
     */
    private val text: String = reader.use { it.readText() }

    var atlas: AtlasFile? = null

    fun readSkeletonData(name: String): SkeletonData {
        // While parsing, the library calls the new*Attachment methods below for each attachment it
        // meets.
        val data = com.esotericsoftware.spine.SkeletonJson(this).readSkeletonData(JsonReader().parse(text))
        data.name = name
        return data
    }

    /**
     * A null atlas or a path missing from the atlas throws RenderException, which aborts
     * readSkeletonData.
     */
    private fun region(path: String) = atlas?.findRegion(path)
        ?: throw RenderException("Region not found in atlas: $path")

    override fun newRegionAttachment(skin: Skin?, name: String, path: String): RegionAttachment =
        RegionAttachment(name).apply { region = region(path) }

    override fun newMeshAttachment(skin: Skin?, name: String, path: String): MeshAttachment =
        MeshAttachment(name).apply { region = region(path) }

    /**
     * These attachment kinds need no texture region, so they are built without touching the atlas.
     */
    override fun newBoundingBoxAttachment(skin: Skin?, name: String) = BoundingBoxAttachment(name)

    override fun newClippingAttachment(skin: Skin?, name: String) = ClippingAttachment(name)

    override fun newPathAttachment(skin: Skin?, name: String) = PathAttachment(name)

    override fun newPointAttachment(skin: Skin?, name: String) = PointAttachment(name)
}
