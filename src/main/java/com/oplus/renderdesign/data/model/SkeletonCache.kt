/*
 * Shares one parsed SkeletonJson per path among all users and counts acquireJson calls against
 * release calls. Skeleton data and a frame buffer are built lazily per entry on first request.
 * They live until the last release, which disposes the buffer and drops the entry. Paths are
 * looked up in assets first, then on the file system.
 */
package com.oplus.renderdesign.data.model

import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.spine.SkeletonData
import com.oplus.renderdesign.data.spine.SkeletonJson
import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.framebuffer.FrameBuffer
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.FileUtil
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Reference-counted cache of parsed skeleton json files, keyed by path.
 */
object SkeletonCache : Disposable {

    /**
     * data and frameBuffer stay null until getSkeletonData or getFrameBuffer is first called for
     * the path.
     */
    data class SkeletonJsonData(
        val json: SkeletonJson,
        var data: SkeletonData?,
        var frameBuffer: FrameBuffer?
    )

    private val entries = HashMap<String, SkeletonJsonData>()
    private val refCounts = HashMap<String, Int>()

    private fun parseJson(srcPath: String): SkeletonJsonData {
        val json = SkeletonJson(InputStreamReader(openStream(srcPath), Charsets.UTF_8))
        return SkeletonJsonData(json, null, null)
    }

    // Tries the assets first, then falls back to the file system.
    private fun openStream(srcPath: String): InputStream? {
        var inputStream = FileUtil.readInputStreamFromAssets(srcPath)
        if (inputStream == null) {
            try {
                inputStream = FileInputStream(srcPath)
            } catch (e: FileNotFoundException) {
                // A path missing from both assets and the file system surfaces as RenderException.
                throw RenderException("File " + srcPath + " not find" + " e = " + e)
            }
        }
        return inputStream
    }

    fun getFrameBuffer(srcPath: String, width: Int, height: Int) : FrameBuffer? {
        // Without an entry (no acquireJson yet) nothing is created and null is returned; width and
        // height only matter on the first call.
        if (entries[srcPath]?.frameBuffer == null) {
            entries[srcPath]?.frameBuffer = FrameBuffer(PixelFormat.RGBA_8888, width, height, true)
        }
        return entries[srcPath]?.frameBuffer
    }

    fun getSkeletonData(srcPath: String): SkeletonData? {
        // Read once per entry; later calls return the cached SkeletonData.
        if (entries[srcPath]?.data == null) {
            entries[srcPath]?.data = entries[srcPath]?.json?.readSkeletonData(srcPath)
        }
        return entries[srcPath]?.data
    }

    fun acquireJson(srcPath: String): SkeletonJson? {
        if (entries.containsKey(srcPath)) {
            // Example: two acquires leave the count at 2; the first release lowers it to 1, and
            // the second disposes the buffer and removes the entry.
            refCounts[srcPath] = refCounts[srcPath]!! + 1
        } else {
            entries[srcPath] = parseJson(srcPath)
            refCounts[srcPath] = 1
        }
        return entries[srcPath]?.json
    }

    fun release(srcPath: String) {
        if (entries[srcPath] != null) {
            if (refCounts[srcPath]!! > 1) {
                refCounts[srcPath] = refCounts[srcPath]!! - 1
            } else if (refCounts[srcPath] == 1) {
                refCounts[srcPath] = 0
                entries[srcPath]?.frameBuffer?.run { dispose() }
                entries.remove(srcPath)
            }
        }
    }

    fun setAtlas(srcPath: String, atlas: AtlasFile?) {
        entries[srcPath]?.json?.atlas = atlas
    }

    /**
     * Disposes every frame buffer regardless of reference counts.
     */
    override fun dispose() {
        entries.values.forEach {
            it.frameBuffer?.dispose()
        }
        entries.clear()
    }

}
