/*
 * Manages a left overlay (type 1), a right overlay (type 2) and base skeletons added for any other
 * type, sharing name lists and caches through the adapter. addSpineResource resolves the atlas and
 * skeleton files and passes them to addOverlay. addOverlay either builds an OverlaySpine for the
 * slot or loads a base skeleton into the adapter caches. Playing an overlay marks it active, and
 * its count listener closes it through closeOverlayByType. On each frame, setRenderDataToOverlay
 * should run before renderOverlay.
 */
package com.misadex.ipspace.pd.view.wsspine

import android.text.TextUtils
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.esotericsoftware.spine.SkeletonRenderer
import com.misadex.ipspace.pd.view.pojo.SpineResConfigBean
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath
import logging.Logger3
import app.pendant.PendantUtil
import app.util.isNotNullOrBlank

class OverlaySpinesMgr(private val adapter: AbsSpineAppAdapter) {

    companion object {
        private const val TAG = "OverlaySpinesMgr"

        /**
         * Stops the overlay, removes its animation names from the adapter list, then releases it;
         * names go first because removal reads the skeleton that release drops.
         */
        private fun closeOverlay(overlay: OverlaySpine?, type: Int, mgr: OverlaySpinesMgr) {
            overlay ?: run {
                return
            }
            Logger3.log.i(TAG, "closeOverlayAnimation $type")
            overlay.setPlaying(false)
            overlay.removeAnimations(mgr.adapter.animationNames)
            overlay.release()
        }

        /**
         * Looks up both files by fileName with .atlas and .json appended; returns null when the
         * lookup is empty or either path is null or blank.
         */
        fun findSpineResFilePath(resPath: String, fileName: String): SpineResFilePath? {
            val files = PendantUtil.getSpineViewResFilePath(resPath, fileName)
            if (files.isEmpty()) {
                Logger3.log.w(TAG, "getSpineSpineResFilePath not found res in path $resPath, with fileName=$fileName")
                return null
            }

            val atlasPath = files[fileName + ".atlas"]
            val skeletonPath = files[fileName + ".json"]

            if (!atlasPath.isNotNullOrBlank() || !skeletonPath.isNotNullOrBlank()) {
                return null
            }

            return SpineResFilePath(atlasPath, skeletonPath).also {
                Logger3.log.d(TAG, "getSpineSpineResFilePath get $it")
            }
        }
    }

    // type == 1
    private var leftOverlay: OverlaySpine? = null

    // type == 2
    private var rightOverlay: OverlaySpine? = null


    /**
     * Loads a skeleton for the main view, scaled and offset from the adapter. A path counts as
     * cached when both its atlas and skeleton paths match a cached key. In that case the new data
     * is not stored and its name list is not mapped, though its names are still merged.
     */
    private fun addBaseSpine(path: SpineResFilePath, offset: Pair<Int, Int>) {
        val spineAnimData = loadSpineAnimData(path, SpineScaleData.create(adapter, offset))
        if (spineAnimData == null) {
            Logger3.log.d(TAG, "addBaseSpineFilePath spine is null")
            return
        }

        var isNew = true
        // return@forEach only skips to the next key; once cleared, isNew stays false.
        adapter.spineDataCache.keys.forEach {
            if (TextUtils.equals(path.atlasPath, it.atlasPath) && TextUtils.equals(path.skeletonPath, it.skeletonPath)) {
                isNew = false
                return@forEach
            }
        }

        if (isNew) {
            adapter.spineDataCache[path] = spineAnimData
        }
        
        val animations = adapter.getAnimationNames()
        val skeleton = spineAnimData.skeleton
        
        if (skeleton != null && skeleton.data != null) {
            val animList = mutableListOf<String>()
            skeleton.data.animations.forEach { anim ->
                animList.add(anim.name)
                // Keeps the adapter's name list free of duplicates.
                if (!animations.contains(anim.name)) {
                    animations.add(anim.name)
                }
                Logger3.log.d(TAG, "addBaseSpineFilePath add:" + anim.name)
            }
            if (isNew) {
                adapter.animationPathMap.put(animList, path)
            }
        }
    }

    fun addSpineResource(resConfig: SpineResConfigBean, type: Int): Boolean {
        val resPath = resConfig.spineResPath
        val fileName = resConfig.fileName

        val filePath = findSpineResFilePath(resPath, fileName) ?: run {
            Logger3.log.w(TAG, "addOverlaySpineResource NOT found resource, resConfig=$resConfig")
            return false
        }

        Logger3.log.w(TAG, "addOverlaySpineResource with config=$resConfig, filePath=$filePath")

        return addOverlay(filePath, resConfig.width, resConfig.height, type, resConfig)
    }

    fun addOverlay(
        spineResFilePath: SpineResFilePath,
        spineWidth: Int,
        spineHeight: Int,
        type: Int,
        config: SpineResConfigBean
    ): Boolean {
        // Set by createOverlay only when loading succeeds; the default branch sets it whatever the
        // base load does.
        var isSuccess = false

        fun createOverlay(
            mgr: OverlaySpinesMgr,
            type: Int,
            xSpineFilePath: SpineResFilePath,
            spineWidth: Int,
            spineHeight: Int,
        ): OverlaySpine {
            // One overlay per slot: an existing one is closed and its names are removed first.
            if (mgr.hasOverlay(type)) {
                mgr.closeOverlayByType(type)
            }

            val fitMode = mgr.adapter.fitMode
            return OverlaySpine(fitMode).also { xSpine ->
                if (xSpine.loadSpine(xSpineFilePath, spineWidth, spineHeight)) {
                    mgr.adapter.animationNames = xSpine.appendAnimations(mgr.adapter.animationNames)
                    isSuccess = true
                }
            }
        }

        when (type) {
            2 -> {
                // The field is assigned even when loading failed, so hasOverlay then reports true
                // for an overlay without a skeleton.
                rightOverlay = createOverlay(this, type, spineResFilePath, spineWidth, spineHeight)
            }

            1 -> {
                leftOverlay = createOverlay(this, type, spineResFilePath, spineWidth, spineHeight)
            }

            else -> {
                isSuccess = true
                addBaseSpine(spineResFilePath, config.offsetX to config.offsetY)
            }
        }

        return isSuccess
    }


    /**
     * Types other than 1 or 2 are ignored; clearing the field makes hasOverlay return false.
     */
    fun closeOverlayByType(type: Int) {
        when (type) {
            2 -> {
                closeOverlay(rightOverlay, type, this)
                rightOverlay = null
            }

            1 -> {
                closeOverlay(leftOverlay, type, this)
                leftOverlay = null
            }
        }
    }

    /**
     * Releases both overlays without clearing the fields or removing their names from the adapter
     * list.
     */
    fun disposeAll() {
        leftOverlay?.release()
        rightOverlay?.release()
    }

    fun renderOverlay(type: Int, renderer: SkeletonRenderer, batch: PolygonSpriteBatch) {
        when (type) {
            2 -> {
                val overlay = rightOverlay
                if (overlay != null && overlay.isPlaying()) {
                    overlay.render(renderer, batch)
                }
            }

            1 -> {
                val overlay = leftOverlay
                if (overlay != null && overlay.isPlaying()) {
                    overlay.render(renderer, batch)
                }
            }
        }
    }

    fun getOverlay(type: Int): OverlaySpine? {
        return when (type) {
            2 -> rightOverlay
            1 -> leftOverlay
            else -> null
        }
    }

    fun hasOverlay(type: Int): Boolean = when (type) {
        2 -> rightOverlay != null
        1 -> leftOverlay != null
        else -> false
    }

    fun isAnyPlaying(): Boolean = rightOverlay?.isPlaying() == true || leftOverlay?.isPlaying() == true

    /**
     * The type picks both the slot and the track index. The overlay is marked playing before the
     * name is checked, so an unknown name leaves it active with no new animation. When the count
     * listener fires, the overlay is closed.
     */
    fun playPublicAnimation(name: String, loop: Int, type: Int) {
        Logger3.log.d(TAG, "setPublicAnimation, anim=$name, loop=$loop, type=$type")
        val overlay = when (type) {
            2 -> rightOverlay?.also { it.setPlaying(true) }
            1 -> leftOverlay?.also { it.setPlaying(true) }
            else -> null
        }

        if (overlay != null && adapter.animationNames.contains(name)) {
            overlay.playAnimation(type, name, loop) {
                closeOverlayByType(type)
            }
        }
    }

    fun setOffset(offsetX: Int, offsetY: Int, type: Int) {
        getOverlay(type)?.setOffset(offsetX, offsetY)
    }


    /**
     * Only active overlays advance, so a stopped one keeps its last pose.
     */
    fun setRenderDataToOverlay(isAnimationChange: Boolean) {
        rightOverlay.playIfActive {
            refreshRenderData(isAnimationChange)
        }
        leftOverlay.playIfActive {
            refreshRenderData(isAnimationChange)
        }
    }

    fun setFlipMode(flip: Int) {
        leftOverlay?.setFlip(flip)
        rightOverlay?.setFlip(flip)
    }

    /**
     * Runs the action with the overlay as receiver only if the overlay exists and is playing.
     */
    private fun OverlaySpine?.playIfActive(action: OverlaySpine.() -> Unit) {
        if (this != null && isPlaying()) {
            action()
        }
    }
}
