/*
 * Builds a skeleton and an animation state from an atlas file and a skeleton file, then scales and
 * positions the skeleton for a view. loadSpineAnimData reports problems and returns null instead
 * of throwing. The extension applies the fit-mode scale and the base position.
 */
@file:JvmName("SpineAnimLoader")

package com.misadex.ipspace.pd.view.wsspine

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.AnimationStateData
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonBinary
import com.misadex.ipspace.pd.view.pojo.SpineAnimData
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath
import logging.Logger3
import app.util.FileUtils

private const val TAG = "LoadSpineAnimData"

fun loadSpineAnimData(path: SpineResFilePath, scaleData: SpineScaleData): SpineAnimData? {
    Logger3.log.i(TAG, "loadSpineData:$path")

    var data: SpineAnimData? = null
    // A missing absolute atlas is only reported; loading still runs, and its failure is caught
    // below.
    if (path.type == Files.FileType.Absolute && !FileUtils.isFileExist(path.atlasPath)) {
        Logger3.issueReporter.reportMessage("loadSpineData: file of atlasPath not found: ${path.atlasPath}", null)
    }
    try {
        // Internal paths read from the app's assets; every other type reads absolute paths.
        val skeletonData = if (path.type == Files.FileType.Internal) {
            val atlas = TextureAtlas(Gdx.files.internal(path.atlasPath))
            try {
                SkeletonBinary(atlas).readSkeletonData(Gdx.files.internal(path.skeletonPath))
            } catch (e: Throwable) {
                // Frees the atlas textures when the skeleton data can't be read, then rethrows to
                // the outer handler.
                atlas.dispose()
                throw e
            }
        } else {
            val atlas = TextureAtlas(Gdx.files.absolute(path.atlasPath))
            try {
                SkeletonBinary(atlas).readSkeletonData(Gdx.files.absolute(path.skeletonPath))
            } catch (e: Throwable) {
                atlas.dispose()
                throw e
            }
        }
        val skeleton = Skeleton(skeletonData).apply { scaleAndSetPosition(scaleData) }
        val state = AnimationState(AnimationStateData(skeletonData)).apply {
            timeScale = 1.0f
        }
        data = SpineAnimData(state, skeleton)
    } catch (e: Throwable) {
        // Any failure leaves data null, so the caller gets null.
        Logger3.issueReporter.reportException("loadSpineData: init atlasPath ", e, null)
    }
    return data
}

/**
 * Applies the fit-mode scale to both axes, places the root at half the view width and at offsetY,
 * and returns the scale. For viewW 300 and offsetY 20, shr 1 gives 150, so the position is (150,
 * 20).
 */
fun Skeleton.scaleAndSetPosition(data: SpineScaleData): Float {
    Logger3.log.d(TAG, "scaleAndSetPosition data=$data")
    val scale = data.fitMode.getScale(data.viewW.toFloat(), data.viewH.toFloat(), data.spineW.toFloat(), data.spineH.toFloat())
    setScale(scale, scale)
    setPosition((data.viewW shr 1).toFloat(), data.offsetY.toFloat())
    return scale
}
