/*
 * Drives one Spine skeleton and its animation state for a json and atlas path pair, pulling shared
 * data from SkeletonCache and AtlasCache. load must run first; until then every animation call
 * does nothing because the state is null. dispose returns both cache references.
 */
package com.oplus.renderdesign.data.model

import com.oplus.renderdesign.data.spine.AnimationState
import com.oplus.renderdesign.data.spine.AnimationStateData
import com.oplus.renderdesign.data.spine.Skeleton
import com.oplus.renderdesign.data.spine.SkeletonData
import com.oplus.renderdesign.element.SpineElement
import com.sdk.effectfundation.gl.utils.Disposable
import logging.Logger

class SpineModel(
    private val jsonPath: String,
    private val atlasPath: String
) : Disposable {
    private var skeleton: Skeleton? = null
    private var animationState: AnimationState? = null
    /**
     * Set when acquireData has already taken the json reference, so load does not take a second
     * one.
     */
    private var loaded = false

    fun applyParams(request: SpineElement.AnimationRequest) {
        // Queues after whatever is already on the track, with zero delay, unlike playAnimation,
        // which replaces track 0 at once.
        animationState?.addAnimation(request.track, request.animate, request.isLoop, 0f)
    }

    fun hasAnimation(animate: String): Boolean {
        //CHECKSTYLE:OFF
        return animationState?.data?.skeletonData?.findAnimation(animate) != null
        //CHECKSTYLE:ON
    }

    fun update(delta: Float): Skeleton? {
        // Order matters: advance time, pose the bones from the state, then compute world
        // transforms from those poses.
        animationState?.update(delta)
        animationState?.apply(skeleton)
        skeleton?.updateWorldTransform()
        return skeleton
    }

    fun acquireData(input: String) {
        SkeletonCache.acquireJson(input)
        loaded = true
    }

    override fun dispose() {
        animationState?.apply {
            clearTracks()
            clearListeners()
        }
        SkeletonCache.release(jsonPath)
        AtlasCache.release(atlasPath, false)
    }

    fun load(textureModel: TextureModel) {
        if (!loaded) {
            acquireData(jsonPath)
        }
        // The atlas is attached to the shared json before the skeleton data is read from it.
        SkeletonCache.setAtlas(jsonPath, AtlasCache.acquire(atlasPath, false, textureModel))
        val data: SkeletonData? = SkeletonCache.getSkeletonData(jsonPath)
        if (data != null) {
            skeleton = Skeleton(data)
            val stateData = AnimationStateData(data)
            animationState = AnimationState(stateData)
        }
        loaded = false
    }

    fun playAnimation(animate: String, loop: Boolean) {
        if (hasAnimation(animate)) {
            animationState?.setAnimation(0, animate, loop)
        } else {
            Logger.e("SpineModel", "Animation not found: $animate")
        }
    }

    fun addListener(listener: com.esotericsoftware.spine.AnimationState.AnimationStateListener) {
        animationState?.addListener(listener)
    }

    fun resize(width: Float, height: Float) {
        skeleton?.run {
            // Zero means the skeleton's own size: width 400 with data width 200 gives an x scale
            // of 2. The skeleton is placed at -h/2 vertically, and x is unchanged.
            val w = if (width == 0f) data.width else width
            val h = if (height == 0f) data.height else height
            setPosition(x, -h / 2)
            setScale(w / data.width, h / data.height)
        }
    }
}
