/*
 * Holds one extra Spine skeleton that can be drawn over the main one, from loading its files
 * through per-frame update and drawing to release. loadSpine must succeed first, because it fills
 * the skeleton and animation state that the other methods check for null. The isPlaying flag gates
 * both refreshRenderData and render. A caller marks the overlay as playing, starts an animation
 * with playAnimation, and then calls refreshRenderData before render on each frame. Animation
 * names are merged into, and removed from, a list that the caller owns.
 */
package com.misadex.ipspace.pd.view.wsspine

import android.text.TextUtils
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.AnimationState.AnimationStateListener
import com.esotericsoftware.spine.AnimationState.TrackEntry
import com.esotericsoftware.spine.Event
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonRenderer
import com.misadex.ipspace.pd.view.helper.ScaleUtil
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath
import com.wx.desktop.core.util.ContextUtil
import listener.SpineEventCallback
import logging.Logger3
import app.util.FileUtils

/**
 * 可以叠加在原spine上的动画
 * @param mode 缩放模式
 */
class OverlaySpine(mode: E_SpineFitMode) {
    /**
     * Scale mode fixed at construction; setFlip and setOffset recompute the skeleton scale from it
     * on every call.
     */
    private val fitMode = mode
    private var skeleton: Skeleton? = null
    /**
     * Design size given to loadSpine; width and height below hold the same size scaled by
     * ScaleUtil for the current screen.
     */
    private var spineWidth = 0
    private var spineHeight = 0
    private var animationState: AnimationState? = null
    private var width = 0
    private var height = 0
    /**
     * Gates update and drawing; set through setPlaying and cleared by removeAnimations and
     * release.
     */
    private var isPlaying = false

    private var currentAnim: String? = null

    companion object {
        private const val TAG = "OverlaySpine"
    }

    /**
     * Counts completions of a track entry and calls finishCallback once the count has reached
     * targetTimes. With targetTimes 2, the first two completions raise loopCount to 2 and the
     * third calls the callback; later completions call it again, because the count no longer
     * increases.
     */
    class AnimationCountListener(
        private val targetTimes: Int,
        private val finishCallback: SpineEventCallback?,
    ) : AnimationStateListener {

        private var loopCount: Int = 0

        override fun start(entry: TrackEntry?) {}

        override fun interrupt(entry: TrackEntry?) {}

        override fun event(entry: TrackEntry?, event: Event?) {}

        override fun end(entry: TrackEntry?) {}

        override fun dispose(entry: TrackEntry?) {}

        override fun complete(entry: TrackEntry?) {
            if (loopCount == targetTimes) {
                val animName = entry?.animation?.name
                Logger3.log.i(TAG, "AnimationListener  complete $animName" + ", countTimes : $loopCount")
                finishCallback?.onEvent()
            } else {
                loopCount++
            }
        }
    }

    /**
     * Adds this skeleton's animation names to the caller's list in place, skipping names already
     * present. A null list is replaced by a new one; if nothing is loaded, the list comes back as
     * given, even when null.
     */
    fun appendAnimations(list: MutableList<String>?): MutableList<String>? {
        val skeletonX = skeleton ?: return list
        val skeletonDataX = skeletonX.data ?: return list
        val retList = list ?: arrayListOf()
        skeletonDataX.animations.forEach { anim ->
            if (!retList.contains(anim.name)) {
                retList.add(anim.name)
                Logger3.log.d(TAG, "addAnimationsToList anim ${anim.name}")
            } else {
                Logger3.log.d(TAG, "addAnimationsToList already have anim ${anim.name}")
            }
        }
        return retList
    }

    /**
     * Returns false without changing any state when the path is null or either file is missing.
     * The size fields are set before loading, so they change even if the load then fails; only on
     * success are the skeleton, state and skin set.
     */
    fun loadSpine(xSpineFilePath: SpineResFilePath?, spineWidth: Int, spineHeight: Int): Boolean {
        if (xSpineFilePath == null) {
            Logger3.log.w(TAG, "addXSpineRes xSpineFilePath == null")
            return false
        }

        if (!FileUtils.isFileExist(xSpineFilePath.atlasPath) || !FileUtils.isFileExist(xSpineFilePath.skeletonPath)) {
            Logger3.log.w(TAG, "addXSpineRes isFileExist false : $xSpineFilePath")
            return false
        }

        this.spineWidth = spineWidth
        this.spineHeight = spineHeight
        width = ScaleUtil.scaleWidth(ContextUtil.getApplication(), this.spineWidth)
        height = ScaleUtil.scaleHeight(ContextUtil.getApplication(), this.spineHeight)

        Logger3.log.i(
            TAG, "addXSpineRes isFileExist" +
                    " spineWidth  : " + this.spineWidth +
                    " ,spineHeight : " + this.spineHeight +
                    " , width : " + width +
                    " ,height : " + height +
                    " ,xSpineFilePath ：" + xSpineFilePath
        )
        val animData = loadSpineAnimData(xSpineFilePath, SpineScaleData(fitMode, width, height, this.spineWidth, this.spineHeight))
        if (animData != null && animData.skeleton?.data != null) {
            skeleton = animData.skeleton
            animationState = animData.animationState
            // Sets the last skin in the skeleton data and resets the slots to it.
            updateSkeletonPosition()
            return true
        }

        return false
    }

    /**
     * Stops playback and clears track 0 with an empty animation and zero mix, then removes from
     * the list every name this skeleton owns. It reads the skeleton, so it has to run before
     * release, which drops it.
     */
    fun removeAnimations(list: MutableList<String>?): MutableList<String>? {
        isPlaying = false
        currentAnim = null
        animationState?.setEmptyAnimation(0, 0f)
        val skeletonX = skeleton ?: return list
        val skeletonDataX = skeletonX.data ?: return list
        skeletonDataX.animations.forEach { anim ->
            if (list != null && list.contains(anim.name)) {
                list.remove(anim.name)
                Logger3.log.i(TAG, "关闭动画remove(anim.name) : " + anim.name)
            }
        }
        return list
    }

    /**
     * Clears all tracks and drops the skeleton and state; loadSpine is needed again before this
     * object can draw.
     */
    fun release() {
        isPlaying = false
        animationState?.clearTracks()
        animationState = null
        skeleton = null
        currentAnim = null
    }

    fun isPlaying(): Boolean = isPlaying

    /**
     * The animation is always set to loop; loop only decides whether a count listener is attached.
     * With loop 0 or less, the animation repeats until it is stopped; a null or empty name sets
     * nothing.
     */
    fun playAnimation(track: Int, name: String?, loop: Int, animationListenerCb: SpineEventCallback) {
        currentAnim = name
        Logger3.log.i(TAG, "playAnimation  [$track], name = [$name] ,[$loop]")
        animationState?.also { animState ->
            if (!TextUtils.isEmpty(name)) {
                animState.setAnimation(track, name, true).apply {
                    if (loop > 0) {
                        listener = AnimationCountListener(loop, animationListenerCb)
                    }
                }
            }
        }
    }

    fun updateSkeletonPosition() {
        skeleton?.also {
            // Needs at least one skin, since the index used is size - 1.
            with (it.data.skins) {
                it.setSkin(get(size - 1).name)
                it.setSlotsToSetupPose()
            }
        }
    }

    /**
     * Flip 0 uses the plain scale and 1 mirrors horizontally through a negative X scale; other
     * values change nothing.
     */
    fun setFlip(flip: Int) {
        skeleton?.also { xSkeleton ->
            val scale = fitMode.getScale(width.toFloat(), height.toFloat(), spineWidth.toFloat(), spineHeight.toFloat())
            when (flip) {
                0 -> {
                    xSkeleton.setScale(scale, scale)
                }
                1 -> {
                    xSkeleton.setScale(-scale, scale)
                }
            }
        }
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Resets the scale to the unmirrored value, so it undoes an earlier setFlip(1).
     */
    fun setOffset(diffX : Int, diffY : Int) {
        val fit = fitMode
        val skeletonX = skeleton
        if (fit != null && skeletonX != null) {
            val scale = fit.getScale(width.toFloat(), height.toFloat(), spineWidth.toFloat(), spineHeight.toFloat())
            Logger3.log.i(
                TAG, "设置公共动画的偏移位置: scale : " + scale +
                        " ,spineWidthX : " + spineWidth +
                        " ,spineHeightX : " + spineHeight +
                        " , widthX ： " + width +
                        " , heightX : " + height
            )

            Logger3.log.i(
                TAG, "设置公共动画的偏移位置 diffX正数向右偏移，负数向左偏移 : $diffX ,diffY 正数向上偏移，负数向下偏移: $diffY"
            )

            skeletonX.setScale(scale,scale)
            // The base point is half the design width; for example, spineWidth 400, diffX 10 and
            // diffY -5 place the skeleton at (210, -5).
            skeletonX.setPosition((spineWidth / 2 + diffX).toFloat(), (0 + diffY).toFloat())
        } else {
            Logger3.log.w(
                TAG, "设置公共动画的偏移位置 fitMode == null : ${fit == null} , skeletonX == null : ${skeletonX == null}"
            )
        }
    }

    /**
     * Advances the state by the frame time, applies it to the skeleton, then recomputes world
     * transforms, so the bones hold the new pose before render. Does nothing while not playing.
     */
    fun refreshRenderData(isAnimationChange: Boolean) {
        val animState = animationState
        if (animState != null && isPlaying) {
            animState.update(Gdx.graphics.deltaTime)
        }
        if (animState != null && isPlaying) {
            animState.apply(skeleton)
        }
        if (skeleton != null && isPlaying) {
            skeleton!!.updateWorldTransform()
        }
    }

    /**
     * Draws with the world transforms from the last refreshRenderData.
     */
    fun render(renderer: SkeletonRenderer?, batch: PolygonSpriteBatch?) {
        if (skeleton != null && isPlaying && renderer != null) {
            renderer.draw(batch, skeleton)
        }
    }


}
