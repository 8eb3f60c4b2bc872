/*
 * ElementApi creates scene elements (image, rect, atlas, text, video, alpha video, spine) on the
 * EngineManager's scene, registers each with mgr.addElement, and hands back the integer id that
 * addElement returns. Later calls look elements up by that id to change, animate or destroy them.
 * String callback ids are forwarded to mgr.invokeCallback when listeners fire, and an empty string
 * means no callback is made. The one piece of shared state is backupVideoPath. Set it with
 * setBackupVideoPaths before createVideoElement, or that call builds an empty play list and
 * returns 0. Failures are caught and logged; the create methods rethrow them, while most setters
 * swallow them.
 */
package com.misadex.ipspace.wallpaper.bridge.api

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import app.scene.animator.AnimatorTargetAdapter
import app.util.FileUtils
import util.stripPathPrefixes

import com.misadex.ipspace.wallpaper.EngineManager
import com.misadex.ipspace.wallpaper.engine.element.XAlphaVideoElement
import com.misadex.ipspace.wallpaper.engine.element.XAtlasElement
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.misadex.ipspace.wallpaper.engine.element.XRectElement
import com.misadex.ipspace.wallpaper.engine.element.XSpineElement
import com.misadex.ipspace.wallpaper.engine.element.XTextElement
import com.misadex.ipspace.wallpaper.engine.element.XVideoElement
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.element.AlphaVideoElement
import com.oplus.renderdesign.element.AnimatedTextureElement
import com.oplus.renderdesign.element.ImageElement
import com.oplus.renderdesign.element.SpineElement
import com.oplus.renderdesign.element.VideoElement
import com.sdk.effectfundation.math.Vector4

import kotlinx.coroutines.launch

import logging.Logger2

import java.util.ArrayList

/**
 * Single log tag shared by every log line in this class.
 */
private const val TAG = "ElementApi"

class ElementApi(
    @JvmField val mgr: EngineManager
) {
    /**
     * The only video used in place of missing files in createVideoElement, and it is also passed
     * to playNext. It stays null until setBackupVideoPaths runs, and while it is null
     * createVideoElement cannot build a play list.
     */
    private var backupVideoPath: String? = null

    /**
     * Returns null for an unknown id, for an element of another type, and for any exception thrown
     * by the lookup, logging each case. Callers therefore only need a null check.
     */
    private fun getVideoElement(id: Int): XVideoElement? {
        return runCatching {
            val element = mgr.getElement(id)
            if (element == null) {
                Logger2.e(TAG, "getVideoElement: not found, id=$id")
                null
            } else if (element is XVideoElement) {
                element
            } else {
                Logger2.e(TAG, "getVideoElement: not XVideoElement, id=$id")
                null
            }
        }.onFailure {
            Logger2.e(TAG, "getVideoElement: ", it)
        }.getOrNull()
    }

    /**
     * Returns the id from addElement. Any exception is logged and then rethrown to the caller.
     * When onFinishId is empty, no decode listener is installed at all.
     */
    fun createImage(image: String, x: Float, y: Float, z: Float, onFinishId: String): Int {
        return runCatching {
            Logger2.i(TAG, "createImage() : image = $image, x = $x, y = $y, z = $z, onFinishId = $onFinishId")
            val imageElement = XImageElement(mgr.sceneManager, image, x, y, z)
            if (onFinishId.isNotEmpty()) {
                imageElement.setLoadFinishCb(object :
                ImageElement.OnResourceDecodedListener {
                    override fun onResourceDecodedListener() {
                        Logger2.d(TAG, "XImageElement invokeCallback onResourceDecodedListener onFinishId=$onFinishId")
                        mgr.invokeCallback(onFinishId)
                    }
                })
            }
            mgr.addElement(imageElement)
        }.onFailure { Logger2.e(TAG, "createImage: ", it) }.getOrThrow()
    }

    /**
     * r, g and b go to the constructor as given, while the 0..255 alpha is scaled to 0..1 before
     * updateAlpha. For example, a = 128 gives 128 / 255f ≈ 0.502, and a = 255 gives 1.0.
     */
    fun createRect(r: Int, g: Int, b: Int, a: Int, x: Float, y: Float, z: Float, width: Int, height: Int): Int {
        return runCatching {
            Logger2.i(TAG, "createRect() : r = $r, g = $g, b = $b, a = $a, x = $x, y = $y, z = $z, width = $width, height = $height")
            val rectElement = XRectElement(mgr.sceneManager, r, g, b, x, y, z, width, height)
            rectElement.updateAlpha(a / 255f)
            mgr.addElement(rectElement)
        }.onFailure { Logger2.e(TAG, "createRect: ", it) }.getOrThrow()
    }

    /**
     * Only onInitCompleted is forwarded to the callback id; onPlayCompleted is left empty. With an
     * empty onInitId, no playback listener is set.
     */
    fun createAtlas(resPath: String, x: Float, y: Float, z: Float, onInitId: String): Int {
        return runCatching {
            Logger2.i(TAG, "createAtlas() : resPath = $resPath, x = $x, y = $y, z = $z, onInitId = $onInitId")
            val atlasElement = XAtlasElement(mgr.sceneManager, resPath, x, y, z)
            if (onInitId.isNotEmpty()) {
                atlasElement.setOnAtlasFrameListener(object : AnimatedTextureElement.PlaybackListener {
                    override fun onInitCompleted() {
                        Logger2.d(TAG, "XAtlasElement invokeCallback onInitCompleted onInitId=$onInitId")
                        mgr.invokeCallback(onInitId)
                    }

                    override fun onPlayCompleted() {}
                })
            }
            mgr.addElement(atlasElement)
        }.onFailure { Logger2.e(TAG, "createAtlas: ", it) }.getOrThrow()
    }

    /**
     * Only align == 1 changes the alignment; any other value keeps the element's default. If
     * baseElement is null, the safe call skips the alignment silently.
     */
    fun createText(txt: String, width: Int, x: Float, y: Float, zOrder: Float, fontColor: Int, fontSize: Int, align: Int): Int {
        return runCatching {
            Logger2.i(TAG, "createText() : txt = $txt, width = $width, x = $x, y = $y, zOrder = $zOrder, fontColor = $fontColor, fontSize = $fontSize, align = $align")
            val element = XTextElement(mgr.sceneManager, txt, width, x, y, zOrder, fontColor, fontSize)
            if (align == 1) {
                element.baseElement?.setAlignment(1)
            }
            mgr.addElement(element)
        }.onFailure { Logger2.e(TAG, "createText: ", it) }.getOrThrow()
    }

    /**
     * Builds the play list, constructs the element with prepared, frame and completion listeners,
     * adds a repeat listener, starts create() on the scene scope and registers the element.
     * Returns the new id, or 0 when no play list could be built.
     */
    fun createVideoElement(
        srcList: List<String>, x: Float, y: Float, z: Float, loop: Boolean, autoPlay: Boolean,
        onPreparedId: String, onFrameId: String, onCompleteId: String, onRepeatId: String
    ): Int {
        return runCatching {
            Logger2.i(TAG, "createVideoElement: srcList = ${srcList.stripPathPrefixes()}, " +
                    "x = $x, y = $y, z = $z, loop = $loop, autoPlay = $autoPlay, " +
                    "onPreparedId = $onPreparedId, onFrameId = $onFrameId, " +
                    "onCompleteId = $onCompleteId, onRepeatId = $onRepeatId")
            val finalSrcList = ArrayList<String>()
            Logger2.i(TAG, "createVideoElement: backupVideoPath = $backupVideoPath")
            // Missing files are replaced by the backup video; without a backup the list stays empty.
            if (backupVideoPath != null) {
                // Each source keeps its position: an existing file is kept, and a missing one is
                // swapped for the backup. For example, [a, missing, c] becomes [a, backup, c], so
                // the backup can appear several times.
                for (path in srcList) {
                    if (!FileUtils.isFileExist(path)) {
                        finalSrcList.add(backupVideoPath!!)
                        Logger2.d(TAG, "createVideoElement: replace not exist video path: $path")
                    } else {
                        finalSrcList.add(path)
                    }
                }
            }
            // The list is empty when backupVideoPath is null or srcList is empty. The error is
            // reported to sceneManager instead of being thrown. Because runCatching is inline,
            // `return 0` leaves createVideoElement directly, so onFailure is not run.
            if (finalSrcList.isEmpty()) {
                val error = IllegalStateException("empty play list." +
                        "backupVideoPath=$backupVideoPath, srcList = $srcList")
                mgr.sceneManager.reportError(error)
                return 0
            }
            // The listeners are always attached and check their callback id only when they fire.
            // An empty id just means that event is ignored.
            val videoElement = XVideoElement(
                mgr.sceneManager,
                finalSrcList, x, y, z, loop, autoPlay,
                object : VideoElement.OnPreparedListener {
                    override fun onPrepared(index: Int) {
                        if (onPreparedId.isNotEmpty()) {
                            Logger2.i(TAG, "XVideoElement invokeCallback onPrepared onPreparedId=$onPreparedId, index:$index")
                            mgr.invokeCallback(onPreparedId, index)
                        }
                    }
                },
                object : VideoElement.OnFrameAvailableListener {
                    // Forwards the source index, playback position and duration to the frame
                    // callback, and does not log.
                    override fun onFrameAvailable(index: Int, position: Long, duration: Long) {
                        if (onFrameId.isNotEmpty()) {
                            mgr.invokeCallback(onFrameId, index, position, duration)
                        }
                    }
                },
                object : VideoElement.OnCompletionListener {
                    override fun onCompletion(index: Int) {
                        if (onCompleteId.isNotEmpty()) {
                            Logger2.i(TAG, "XVideoElement invokeCallback onCompletion onCompleteId=$onCompleteId, index:$index")
                            mgr.invokeCallback(onCompleteId, index)
                        }
                    }
                }
            )
            videoElement.setRepeatFinishListener(object : VideoElement.OnVideoRepeatListener {
                override fun onVideoRepeat(index: Int) {
                    if (onRepeatId.isNotEmpty()) {
                        Logger2.i(TAG, "XVideoElement invokeCallback onVideoRepeat onRepeatId=$onRepeatId, index:$index")
                        mgr.invokeCallback(onRepeatId, index)
                    }
                }
            })
            // create() runs in a coroutine on the scene scope, and this method does not wait for
            // it. The element is registered and its id returned while creation may still be under
            // way.
            mgr.sceneManager.scope.launch {
                videoElement.create()
            }
            // apply logs the new id and still yields that same id as the result.
            mgr.addElement(videoElement).apply {
                Logger2.i(TAG, "createVideoElement: id=$this")
            }
        }.onFailure {
            Logger2.e(TAG, "createVideoElement: ", it)
        }.getOrThrow()
    }

    /**
     * Mirrors createVideoElement for a single path with no existence check or backup substitution.
     * The prepared callback receives the duration reported by the element.
     */
    fun createAlphaVideo(
        videoPath: String,
        x: Float,
        y: Float,
        z: Float,
        loop: Boolean,
        autoPlay: Boolean,
        onPreparedId: String
    ): Int {
        return runCatching {
            Logger2.i(TAG, "createAlphaVideo path = $videoPath, x = $x, y = $y, z = $z, " +
                    "loop = $loop, autoPlay = $autoPlay, onPreparedId = $onPreparedId")
            val alphaVideoElement = XAlphaVideoElement(
                mgr.sceneManager,
                videoPath, x, y, z, loop, autoPlay,
                object : AlphaVideoElement.OnPreparedListener {
                    override fun onPrepared(duration: Int) {
                        if (onPreparedId.isNotEmpty()) {
                            Logger2.d(TAG, "XAlphaVideoElement invokeCallback onPrepared onPreparedId=$onPreparedId")
                            mgr.invokeCallback(onPreparedId, duration)
                        }
                    }
                }
            )
            mgr.addElement(alphaVideoElement)
        }.onFailure { Logger2.e(TAG, "createAlphaVideo: ", it) }.getOrThrow()
    }

    /**
     * The init listener is passed at construction and checks initCallbackId when it fires. The
     * completion listener is attached only when onCompleteId is non-empty, and it ignores which
     * animation completed.
     */
    fun createSpine(
        resPath: String,
        x: Float,
        y: Float,
        z: Float,
        animation: String,
        initCallbackId: String,
        onCompleteId: String
    ): Int {
        return runCatching {
            Logger2.i(TAG, "createSpine resPath = $resPath, x = $x, y = $y, z = $z, animation = $animation, " +
                    "initCallbackId = $initCallbackId, onCompleteId = $onCompleteId")
            val spineElement = XSpineElement(
                mgr.sceneManager,
                resPath, x, y, z, animation,
                object : SpineElement.OnInitCompletedListener {
                    override fun onInitCompleted() {
                        if (initCallbackId.isNotEmpty()) {
                            Logger2.d(TAG, "XSpineElement invokeCallback onInitCompleted initCallbackId=$initCallbackId")
                            mgr.invokeCallback(initCallbackId)
                        }
                    }
                }
            )
            if (onCompleteId.isNotEmpty()) {
                spineElement.setImageListener(object : XSpineElement.AnimationListenerAdapter() {
                    override fun complete(animationName: String) {
                        Logger2.d(TAG, "XSpineElement XAnimationStateListener invokeCallback complete onCompleteId=$onCompleteId")
                        mgr.invokeCallback(onCompleteId)
                    }
                })
            }
            mgr.addElement(spineElement)
        }.onFailure { Logger2.e(TAG, "createSpine: ", it) }.getOrThrow()
    }

    /**
     * Finds the first position of videoPath in preloadList and removes the source one slot after
     * it. For example, with preloadList [a, b, c] and videoPath b, indexOf gives 1, so
     * removeSourceAt(2) runs. A path that is not found changes nothing, and errors are only
     * logged.
     */
    fun removeVideoSourceByPreloadIdx(id: Int, videoPath: String) {
        runCatching {
            Logger2.i(TAG, "removeVideoSourceByPreloadIdx id = $id, videoPath = $videoPath")
            getVideoElement(id)?.let {
                val startIdx = it.preloadList.indexOf(videoPath)
                if (startIdx > -1) {
                    it.removeSourceAt(startIdx + 1)
                }
            }
        }.onFailure { Logger2.e(TAG, "removeVideoSourceByPreloadIdx: ", it) }
    }

    /**
     * An unknown id or a wrong element type makes this a no-op after getVideoElement logs it.
     * Exceptions are logged, not rethrown.
     */
    fun removeVideoSource(id: Int, videoPath: String) {
        runCatching {
            Logger2.i(TAG, "removeVideoSource() : id = $id, videoPath = $videoPath")
            getVideoElement(id)?.removeSource(videoPath)
        }.onFailure { Logger2.e(TAG, "removeVideoSource: ", it) }
    }

    /**
     * Returns the result of addSources. The `return false` inside the inline runCatching exits the
     * method directly, and any exception also yields false through getOrDefault.
     */
    fun addVideoSource(id: Int, pathList: List<String>, dstPath: String): Boolean {
        return runCatching {
            Logger2.i(TAG, "addVideoSource() : id = $id, pathList = $pathList, dstPath = $dstPath")
            val xVideoElement = getVideoElement(id)
            if (xVideoElement == null) {
                Logger2.e(TAG, "addVideoSource: element $id not found.")
                return false
            }
            xVideoElement.addSources(pathList, dstPath)
        }.onFailure {
            Logger2.e(TAG, "addVideoSource: ", it)
        }.getOrDefault(false)
    }

    /**
     * Yields 0 when the element is missing, but rethrows exceptions instead of defaulting.
     */
    fun getVideoElementPreloadListLength(id: Int): Int {
        return runCatching {
            getVideoElement(id)?.preloadList?.size ?: 0
        }.onFailure {
            Logger2.e(TAG, "getVideoElementPreloadListLength: ", it)
        }.getOrThrow()
    }

    /**
     * Counts the element's extras, not its preloadList. A missing element and any exception both
     * yield 0.
     */
    fun getVideoListSize(id: Int): Int {
        return runCatching {
            Logger2.i(TAG, "getVideoListSize() : id = $id")
            val xVideoElement = getVideoElement(id)
            if (xVideoElement == null) {
                Logger2.e(TAG, "getVideoListSize: not found element $id")
                0
            } else {
                xVideoElement.extras.size
            }
        }.onFailure { Logger2.e(TAG, "getVideoListSize: ", it) }
            .getOrDefault(0)
    }

    /**
     * Returns an empty string when the element is missing. Exceptions from getPathAt are logged
     * and rethrown.
     */
    fun getPath(id: Int, index: Int): String {
        return runCatching {
            val xVideoElement = getVideoElement(id)
            if (xVideoElement == null) {
                Logger2.e(TAG, "getPath: element not found $id")
                ""
            } else {
                xVideoElement.getPathAt(index)
            }
        }.onFailure {
            Logger2.e(TAG, "getPath: ", it)
        }.getOrThrow()
    }

    /**
     * A missing element gives false. Otherwise the answer comes from containsPath, and exceptions
     * are rethrown.
     */
    fun isVideoExists(id: Int, videoPath: String): Boolean {
        return runCatching {
            Logger2.i(TAG, "isVideoExists() : id = $id, videoPath = $videoPath")
            val xVideoElement = getVideoElement(id)
            if (xVideoElement == null) {
                false
            } else {
                xVideoElement.containsPath(videoPath)
            }
        }.onFailure {
            Logger2.e(TAG, "isVideoExists: ", it)
        }.getOrThrow()
    }

    /**
     * Passes a copy of the id strings straight to sceneManager.removeElements. Any failure is only
     * logged.
     */
    fun clearUnusedElement(ids: List<String>) {
        runCatching {
            Logger2.i(TAG, "clearUnusedElement() : ids = $ids")
            mgr.sceneManager.removeElements(ids.toList())
        }.onFailure {
            Logger2.e(TAG, "clearUnusedElement: ", it)
        }
    }

    /**
     * Returns the result of moveSourceNext. A missing element exits early with false, and
     * exceptions also give false.
     */
    fun moveVideoSourceNext(id: Int, videoPath: String, dstPath: String): Boolean {
        val apiName = "moveVideoSourceNext"
        return runCatching {
            val xVideoElement = getVideoElement(id)
            if (xVideoElement == null) {
                Logger2.e(TAG, "$apiName: element $id not found. " +
                        "videoPath = $videoPath, dstPath = $dstPath")
                return false
            }
            xVideoElement.moveSourceNext(videoPath, dstPath)
        }.onFailure {
            Logger2.e(TAG, "$apiName: ", it)
        }.getOrDefault(false)
    }

    /**
     * Passes the current backupVideoPath, which may be null, to the element's playNext. It returns
     * false for a missing element or an exception.
     */
    fun playNext(id: Int, videoPath: String, loop: Boolean): Boolean {
        return runCatching {
            Logger2.i(TAG,"playNext() : id = $id, videoPath = $videoPath, loop = $loop" )
            val xElement = getVideoElement(id)
            if (xElement == null) {
                Logger2.e(TAG, "playNext: not found element $id, $videoPath")
                return false
            }
            xElement.playNext(videoPath, loop, backupVideoPath)
        }.onFailure {
            Logger2.e(TAG, "playNext: ", it)
        }.getOrDefault(false)
    }

    /**
     * Replaces the single backup path. This affects later createVideoElement and playNext calls,
     * not play lists that were already built.
     */
    fun setBackupVideoPaths(videoPath: String) {
        this.backupVideoPath = videoPath
    }

    /**
     * Unlike most setters here, exceptions are rethrown after logging. An unknown id is still a
     * silent no-op.
     */
    fun setLooping(id: Int, loop: Boolean) {
        runCatching {
            Logger2.i(TAG,"setLooping() : id = $id, loop = $loop" )
            getVideoElement(id)?.setLooping(loop)
        }.onFailure { Logger2.e(TAG, "setLooping: ", it) }.getOrThrow()
    }

    /**
     * Matches names exactly and case-sensitively, so "linear" or any unlisted name gives null, the
     * same as passing null. The tween methods then receive a null interpolator.
     */
    private fun createInterpolator(interpolator: String?): Interpolator? {
        return when (interpolator) {
            null -> null
            "Accelerate" -> AccelerateInterpolator()
            "Decelerate" -> DecelerateInterpolator()
            "AccelerateDecelerate" -> AccelerateDecelerateInterpolator()
            "Linear" -> LinearInterpolator()
            "Bounce" -> BounceInterpolator()
            "Overshot" -> OvershootInterpolator()
            else -> null
        }
    }

    /**
     * Like getVideoElement but with no type check. A missing id is logged and returned as null,
     * and exceptions also become null.
     */
    private fun getElement(id: Int): XElement<*>? {
        return runCatching {
            val element = mgr.getElement(id)
            if (element == null) {
                Logger2.e(TAG, "getElement not found id=$id")
            }
            element
        }.onFailure {
            Logger2.e(TAG, "getElement: ", it)
        }.getOrNull()
    }

    /**
     * Sets the scale immediately with no animation. A missing element is skipped, and errors are
     * only logged.
     */
    fun scale(id: Int, scaleX: Float, scaleY: Float) {
        runCatching {
            Logger2.i(TAG, "scale() : id = $id, scaleX = $scaleX, scaleY = $scaleY")
            getElement(id)?.setScale(scaleX, scaleY)
        }.onFailure { Logger2.e(TAG, "scale: ", it) }
    }

    fun setVisible(id: Int, visible: Boolean) {
        runCatching {
            Logger2.i(TAG,"setVisible() : id = $id, visible = $visible" )
            getElement(id)?.setVisible(visible)
        }.onFailure { Logger2.e(TAG, "setVisible: ", it) }
    }

    /**
     * The returns inside the inline runCatching exit the method. A missing id was already logged
     * by getElement, and a non-image element is logged here before returning.
     */
    fun setImagePath(id: Int, path: String) {
        val apiName = "setImagePath"
        runCatching {
            Logger2.i(TAG,"setImagePath() : id = $id, path = $path" )
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XImageElement) {
                Logger2.e(TAG, "$apiName: not XImageElement $id, $xElement")
                return
            }
            xElement.setPath(path)
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * The four floats go into Vector4 unchanged in r, g, b, a order, so alpha here is already
     * 0..1, unlike createRect's 0..255. The type-error log uses the label "setColor".
     */
    fun rectElementSetColor(id: Int, r: Float, g: Float, b: Float, a: Float) {
        val apiName = "setColor"
        runCatching {
            Logger2.i(TAG, "rectElementSetColor id = $id, r = $r, g = $g, b = $b, a = $a")
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XRectElement) {
                Logger2.e(TAG, "$apiName: not XRectElement $id, $xElement")
                return
            }
            xElement.setColor(Vector4(r, g, b, a))
        }.onFailure { Logger2.e(TAG, "rectElementSetColor: ", it) }
    }

    /**
     * Forwards the animation name and loop flag only to spine elements. Other types are logged and
     * ignored.
     */
    fun playSpineAnimation(id: Int, animName: String, loop: Boolean) {
        val apiName = "playSpineAnimation"
        runCatching {
            Logger2.i(TAG,"playSpineAnimation() : id = $id, animName = $animName" )
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XSpineElement) {
                Logger2.e(TAG, "$apiName: not XSpineElement $id, $xElement")
                return
            }
            xElement.playAnimation(animName, loop)
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * Fades from the element's current alpha to 0 with a null interpolator. If the element is
     * missing, the method returns before any animation starts and no end callback is made.
     */
    fun tweenAlphaDisappear(id: Int, duration: Int, onEndId: String) {
        val apiName = "tweenAlphaDisappear"
        runCatching {
            Logger2.i(TAG, "tweenAlphaDisappear() : id = $id, duration = $duration, onEndId = $onEndId")
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            xElement.tweenAlpha(xElement.alpha, 0f, duration,
                null, object : AnimatorTargetAdapter() {
                override fun onAnimatorEnd(animator: BaseAnimator) {
                    if (onEndId.isNotEmpty()) {
                        Logger2.d(TAG, "tweenAlpha  invokeCallback onAnimatorEnd onEndId=$onEndId")
                        mgr.invokeCallback(onEndId)
                    }
                }
            })
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * When the element is missing, invokeCallback(onEnd) is called at once, without the emptiness
     * check that the end listener applies. When the element exists, onEnd fires only after the
     * animation ends.
     */
    fun tweenAlpha(id: Int, from: Float, to: Float, duration: Int, onEnd: String, interpolator: String?) {
        val apiName = "tweenAlpha"
        runCatching {
            Logger2.d(TAG, "tweenAlpha() : id = $id, from = $from, to = $to, duration = $duration, onEnd = $onEnd, interpolator = $interpolator")
            val xElement = getElement(id)
            if (xElement == null) {
                Logger2.e(TAG, "$apiName: element not found.")
                mgr.invokeCallback(onEnd)
                return
            }
            xElement.tweenAlpha(from, to, duration,
                createInterpolator(interpolator), object : AnimatorTargetAdapter() {
                    override fun onAnimatorEnd(animator: BaseAnimator) {
                        if (onEnd.isNotEmpty()) {
                            Logger2.i(TAG, "$apiName invokeCallback onAnimatorEnd onEnd=$onEnd")
                            mgr.invokeCallback(onEnd)
                        }
                    }
                })
        }.onFailure {
            Logger2.e(TAG, "$apiName: ", it)
        }
    }

    /**
     * Has no end callback. Exceptions are logged and rethrown, while a missing element returns
     * quietly.
     */
    fun tweenScale(id: Int, scaleX: Float, scaleY: Float, duration: Int, interpolator: String?) {
        val apiName = "tweenScale"
        runCatching {
            Logger2.i(TAG, "tweenScale() : id = $id, scaleX = $scaleX, scaleY = $scaleY, duration = $duration, interpolator = $interpolator")
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            xElement.tweenScale(scaleX, scaleY, duration,
                createInterpolator(interpolator))
        }.onFailure { Logger2.e(TAG, "$apiName:", it) }.getOrThrow()
    }

    /**
     * Animates to (x, y) using the named interpolator. onEndId is invoked only on animator end and
     * only when it is non-empty. A missing element means no callback.
     */
    fun tweenPos(id: Int, x: Float, y: Float, duration: Int, interpolator: String?, onEndId: String) {
        val apiName = "tweenPos"
        runCatching {
            Logger2.i(TAG, "tweenPos() : id = $id, x = $x, y = $y, duration = $duration, interpolator = $interpolator, onEnd = $onEndId")
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            xElement.tweenPos(x, y, duration,
                createInterpolator(interpolator), object : AnimatorTargetAdapter() {
                override fun onAnimatorEnd(animator: BaseAnimator) {
                    if (onEndId.isNotEmpty()) {
                        Logger2.d(TAG, "$apiName invokeCallback onAnimatorEnd onEndId=$onEndId")
                        mgr.invokeCallback(onEndId)
                    }
                }
            })
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * Moves text elements only. Other element types are logged and left unchanged.
     */
    fun setTextPosition(id: Int, x: Float, y: Float) {
        val apiName = "setTextPosition"
        runCatching {
            Logger2.i(TAG,"setTextPosition() : id = $id, x = $x, y = $y" )
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XTextElement) {
                Logger2.e(TAG, "$apiName: not text $id, $xElement")
                return
            }
            xElement.setPosition(x, y)
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * Passes the new text and the replay flag to the text element. Other types are logged and
     * ignored, and errors are only logged.
     */
    fun setText(id: Int, txt: String, replay: Boolean) {
        val apiName = "setText"
        runCatching {
            Logger2.i(TAG,"setText() : id = $id, txt = $txt, replay = $replay" )
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XTextElement) {
                Logger2.e(TAG, "setTextShow: not text $id, $xElement")
                return
            }
            xElement.setText(txt, replay)
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * showType is handed unchanged to the text element's playAnimation.
     */
    fun setTextShow(id: Int, showType: Int) {
        val apiName = "setTextShow"
        runCatching {
            Logger2.i(TAG,"setTextShow() : id = $id, showType = $showType" )
            val xElement = getElement(id)
            if (xElement == null) {
                return
            }
            if (xElement !is XTextElement) {
                Logger2.e(TAG, "$apiName: not text $id, $xElement")
                return
            }
            xElement.playAnimation(showType)
        }.onFailure { Logger2.e(TAG, "$apiName: ", it) }
    }

    /**
     * Ids of 0 or below are rejected before any lookup. This includes the 0 that
     * createVideoElement returns for an empty play list, so destroying that result only logs.
     */
    fun elementDestroy(id: Int) {
        if (id <= 0) {
            Logger2.e(TAG, "elementDestroy: invalid param id $id")
            return
        }
        runCatching {
            Logger2.i(TAG, "elementDestroy: id = $id")
            val xElement = getElement(id)
            if (xElement == null) {
                null
            } else {
                // The element is destroyed first and then removed from the manager. A missing id
                // does nothing beyond getElement's log.
                xElement.destroy()
                mgr.removeElement(xElement)
            }
        }.onFailure {
            Logger2.e(TAG, "destroy: ", it)
        }
    }
}
