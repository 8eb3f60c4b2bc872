/*
 * Drives a playlist-based video element whose sources become media URIs, encrypted with the scene
 * manager's key and IV when a key is set and loaded as assets otherwise. The constructor only
 * configures a builder; create() must run afterwards to build the element and register it. The
 * first prepared callback then applies order, position, alpha and scale and may start playback.
 * preloadList mirrors the playlist the player reports, and the insert, move, play and remove
 * methods turn paths into indices in it before calling the element.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.VideoElement
import util.isEmptyText
import util.stripPathPrefixes
import util.toLogPath
import kotlinx.coroutines.launch
import logging.Logger2
import app.media.crypto.CipherData
import app.media.crypto.MediaUri

class XVideoElement(
    sceneManager: SceneManager,
    srcList: List<String>,
    x: Float = 0f,
    y: Float = 0f,
    order: Float = 0f,
    looping: Boolean = true,
    val autoPlay: Boolean = true,
    private var loadedListener: VideoElement.OnPreparedListener? = null,
    private var progressFrameListener: VideoElement.OnFrameAvailableListener? = null,
    private var completionListener: VideoElement.OnCompletionListener? = null
) : XElement<VideoElement>(sceneManager) {

    /**
     * Set true at the end of the first prepared callback's coroutine.
     */
    private var prepared: Boolean = false
    /**
     * Set by playNext after it requests a preload, and cleared by every prepared callback.
     */
    private var pendingPlay: Boolean = false

    /**
     * The callbacks registered in init read these getters each time they fire, so a listener
     * swapped in later through the setOn* methods is the one that runs.
     */
    val onLoadedListener: VideoElement.OnPreparedListener?
        get() = loadedListener

    val progressListener: VideoElement.OnFrameAvailableListener?
        get() = progressFrameListener

    val finishListener: VideoElement.OnCompletionListener?
        get() = completionListener

    /**
     * The identity hash keeps log lines from several instances apart.
     */
    val tag = "XVideoElement${hashCode()}"

    /**
     * The key is checked on every call, so a path inserted later is resolved with whatever key the
     * scene manager holds at that moment.
     */
    private fun getVideoItem(path: String): MediaUri {
        if (isEmptyText(sceneManager.key)) {
            Logger2.logger.w(tag, "getVideoItem: no Video Key , return no encrypted video.")
            return MediaUri.ofAsset(path)
        }
        return MediaUri.ofExternal(path, CipherData(sceneManager.key, sceneManager.iv))
    }

    /**
     * Empty until the element reports its first playlist update; until then containsPath is false
     * for every path, so insert, move and playNext all return false.
     */
    var preloadList: List<String> = listOf()

    /**
     * Refilled with the same content as preloadList on every playlist update; removeSource finds
     * indices here.
     */
    val playlistCopy = mutableListOf<String>()
    val extras = mutableMapOf<String, Any>()

    /**
     * Consumed by create(); the set*Listener methods fall back to it while baseElement is still
     * null.
     */
    private var builder: ElementBuilder.VideoElementBuilder? =
        null


    init {
        // isEnabled doubles as a once-only guard: the first prepared callback sets it true, and
        // later prepares return early without redoing layout or autoplay.
        isEnabled = false
        // srcList must be non-empty, because its first entry becomes resSrc.
        resSrc = srcList[0]
        val videoItems: List<MediaUri> = srcList.map {
            getVideoItem(it)
        }
        val id = "video" + id
        Logger2.logger.d(
            tag,
            "init bLoop $looping, id = $id, resSrc=$resSrc, srcList=${srcList.stripPathPrefixes()}"
        )

        builder = ElementBuilder.VideoElementBuilder(sceneManager.scope.coroutineContext)
            .withElementId(id)
            .withMediaUris(videoItems)
            .withLooping(looping)
            .setPosition(1316f, 2412f)
            .withPreparedListener(object : VideoElement.OnPreparedListener {
                // Runs when a player item is prepared; playerIdx identifies that item.
                override fun onPrepared(playerIdx: Int) {
                    Logger2.logger.i(tag, "onPrepared:currentIndex=$playerIdx,isResLoaded=$isEnabled")
                    setPendingPlay(false)
                    if (isEnabled) {
                        return
                    }
                    isEnabled = true
                    // The layout and autoplay steps run in a coroutine on the scene scope rather
                    // than inside the callback.
                    sceneManager.scope.launch {
                        onLoadedListener?.onPrepared(playerIdx)
                        setOrderAndApply(this@XVideoElement.order)
                        // These x and y are the constructor arguments captured by the callback,
                        // not the fields assigned at the end of init.
                        setPosition(x, y)
                        updateAlpha(alpha)
                        applyScale()
                        setPrepared(true)
                        if (autoPlay) {
                            Logger2.logger.d(tag, "onPrepared: start play")
                            baseElement?.onEnter()
                        }
                    }
                }

            })
        builder!!.setCompletionListener {
        }
        // A playback error is logged, reported, and passed to the scene manager as fatal.
        builder!!.setErrorListener {
            val message = "OnVideoPlaybackError ${it.message}"
            Logger2.logger.e(tag, message)
            Logger2.issueReporter.report(message)
            sceneManager.onPlayerFatalError(it)
        }
        builder!!.withFrameListener(object : VideoElement.OnFrameAvailableListener {
            override fun onFrameAvailable(
                playerIdx: Int,
                currentPositionMs: Long,
                durationMs: Long
            ) {
                progressListener?.onFrameAvailable(playerIdx, currentPositionMs, durationMs)
            }
        })
        builder!!.withSizeListener { index, size ->
            Logger2.logger.d(tag, "onVideoEndingSoon:i=$index, size=$size")
        }
        builder!!.withCompletionListener(object : VideoElement.OnCompletionListener {
            override fun onCompletion(index: Int) {
                Logger2.logger.i(tag, "onCompletion: currentIdx=$index")
                finishListener?.onCompletion(index)
            }
        })

        // The fields are stored last; the prepared coroutine reads order back from the field.
        this.x = x
        this.y = y
        this.order = order
    }

    /**
     * A path already in the list is moved instead of duplicated. Otherwise the destination must
     * exist and the new source goes right after it. For example, with [a,b,c], inserting d after b
     * uses index 2. preloadList itself changes only when the playlist callback fires.
     */
    private fun insertSource(videoPath: String, dstVideoPath: String): Boolean {
        Logger2.logger.i(tag, "addSource 增加视频:$videoPath 到 $dstVideoPath")
        if (containsPath(videoPath, false)) {
            Logger2.logger.i(tag, "video exits add source change move")
            return moveSourceNext(videoPath, dstVideoPath)
        }
        if (!containsPath(dstVideoPath)) {
            return false
        }

        baseElement?.addDataSource(
            getVideoItem(videoPath),
            preloadList.indexOf(dstVideoPath) + 1
        )
        Logger2.logger.d(tag, "addSource: done List:${formatPlaylist()}")
        return true
    }


    private fun formatPlaylist(): String {
        return preloadList.map { it.toLogPath() }.toString()
    }

    /**
     * A single path goes through insertSource, which moves an existing entry. With several paths,
     * those already present are skipped, not moved, and the rest go in as one block after dstPath.
     * For example, with [a,b], adding [c,a,d] after a inserts [c,d] at index 1.
     */
    fun addSources(
        pathList: List<String>,
        dstPath: String
    ): Boolean {
        Logger2.logger.i(tag, "addSource 增加视频:$pathList 到 $dstPath")
        if (!containsPath(dstPath)) {
            return false
        }
        if (pathList.size == 1) {
            return insertSource(pathList[0], dstPath)
        }
        val videoItems: List<MediaUri> = pathList.mapNotNull {
            if (!preloadList.contains(it)) {
                getVideoItem(it)
            } else {
                null
            }
        }
        baseElement?.addDataSources(videoItems, preloadList.indexOf(dstPath) + 1)
        Logger2.logger.d(tag, "addSource: done List:${formatPlaylist()}")
        return true
    }

    /**
     * If the element has already been destroyed, nothing is built. Otherwise it builds the
     * element, attaches the playlist listener that fills preloadList, and registers with the
     * scene.
     */
    suspend fun create(): XVideoElement {
        if (isDestroyed()) {
            Logger2.logger.w(tag, "场景,视频已销毁才进线程创建,返回${resSrc}")
            return this
        }
        baseElement = builder?.build(sceneManager.context, sceneManager.ready)
        baseElement?.setOnPlaylistUpdateListener(PlaylistUpdateListener())
        sceneManager.addElement(this)
        return this
    }


    /**
     * An index out of range yields an empty string rather than throwing.
     */
    fun getPathAt(index: Int): String {
        if (index in preloadList.indices) {
            return preloadList[index]
        }
        Logger2.logger.i(tag, "video not found index:$index")
        return ""
    }

    fun containsPath(path: String, log: Boolean = true): Boolean {
        if (!preloadList.contains(path)) {
            if (log)
                Logger2.logger.i(tag, "预加载列表里没有这个视频:${path}")
            return false
        }
        return true
    }

    /**
     * With [a,b,c,d], moving d after a gives fromIndex 3 and toIndex 1, so it calls move(3,1).
     * Moving a after c gives fromIndex 0 and toIndex 3, and since the source lies before the
     * target, it passes 2. Moving b after a gives fromIndex equal to toIndex, so it returns true
     * without a call.
     */
    fun moveSourceNext(fromPath: String, toPath: String): Boolean {
        Logger2.logger.i(tag, "moveSourceNext 移动视频:${fromPath.toLogPath()}至${toPath.toLogPath()}之后")
        if (fromPath == toPath) {
            return false
        }
        if (!containsPath(fromPath) || !containsPath(toPath)) {
            // 禁止视频添加到不存在的视频后面或者添加不存在的视频
            Logger2.logger.w(tag, "moveSourceNext: path not exist false")
            return false
        }

        val toIndex = preloadList.indexOf(toPath) + 1
        val fromIndex = preloadList.indexOf(fromPath)
        Logger2.logger.d(tag, "moveSourceNext:fromIndex=$fromIndex, toIndex=$toIndex，currentList: ${formatPlaylist()}")
        if (fromIndex == toIndex) {
            Logger2.logger.d(tag, "moveSourceNext: 位置不变")
            return true
        }

        // 修正插入位置
        if (fromIndex > toIndex) {
            baseElement?.moveDataSource(
                fromIndex,
                toIndex
            )
        } else {
            baseElement?.moveDataSource(
                fromIndex,
                toIndex - 1
            )
        }
        Logger2.logger.d(tag, "moveSourceNext: done List:${formatPlaylist()}")
        return true
    }

    /**
     * If path is missing, backupVideoPath is tried, and it too must be in the list. Looping is set
     * before the preload, and the method only preloads the chosen index and marks a pending play.
     */
    fun playNext(
        path: String,
        bLoop: Boolean = true,
        backupVideoPath: String? = null
    ): Boolean {
        var currentVideo = path
        if (!containsPath(path)) {
            currentVideo = backupVideoPath ?: run {
                Logger2.logger.w(tag, "playNext: not exist  in preloadList: $path")
                return false
            }
            if (!containsPath(currentVideo)) {
                Logger2.logger.w(tag, "playNext: backupVideoPath not exist in preloadList:$currentVideo")
                return false
            }
        }
        baseElement?.setLooping(bLoop)

        val preloadIdx = preloadList.indexOf(currentVideo)
        Logger2.logger.i(
            tag, "playNext preloadIdx=$preloadIdx,bLoop=${bLoop},videoPath=${
                currentVideo.toLogPath()
            }"
        )
        baseElement?.preLoad(preloadIdx)
        pendingPlay = true
        return true
    }

    /**
     * Alpha is zeroed before the parent teardown runs.
     */
    override fun destroy() {
        Logger2.logger.i(tag, "destroy 删除视频:$resSrc")
        updateAlpha(0f)
        super.destroy()
    }

    /**
     * Negative indices are ignored.
     */
    fun removeSourceAt(playIndex: Int) {
        if (playIndex > -1) {
            Logger2.logger.i(tag, "移除视频序号$playIndex")
            baseElement?.removeDataSource(playIndex)
        }
    }

    /**
     * The index is looked up in playlistCopy; a path that is absent does nothing.
     */
    fun removeSource(path: String) {
        Logger2.logger.i(tag, "removeSource 移除视频$path")
        val index = playlistCopy.indexOf(path)
        if (index > -1) {
            Logger2.logger.d(tag, "removeSource: index=$index")
            baseElement?.removeDataSource(index)
        }
    }

    fun setPrepared(prepared: Boolean) {
        this.prepared = prepared

    }

    fun setLooping(bLoop: Boolean) {
        Logger2.logger.d(tag, "setLooping=$bLoop")
        baseElement?.setLooping(bLoop)
    }

    fun setPendingPlay(pendingPlay: Boolean) {
        this.pendingPlay = pendingPlay
    }

    /**
     * Playback speed is set to zero and the element is then reset.
     */
    override fun pause() {
       baseElement?.setPlaybackSpeed(0f)
       baseElement?.onReset()
    }

    override fun resume() {
            Logger2.logger.d(tag, "resume: start play")
            baseElement?.onEnter()

    }

    inner class PlaylistUpdateListener : VideoElement.OnPlaylistUpdateListener {

        /**
         * preloadList takes the reported list itself, while playlistCopy gets its own copy of the
         * entries.
         */
        override fun onPlaylistUpdated(list: List<String>) {
            Logger2.logger.i(tag, "onPlaylistUpdate 预加载修改资源列表回调:${list.map { it.toLogPath() }}")
            preloadList = list
            // 更新预加载列表
            playlistCopy.clear()
            playlistCopy.addAll(list)
        }
    }

    /**
     * Registers on the built element when it exists and otherwise on the builder, so it works both
     * before and after create().
     */
    fun setFinishListener(listener: VideoElement.OnCompletionListener) {
        if (baseElement != null) {
            baseElement?.setOnCompletionListener(listener)
        } else {
            builder?.withCompletionListener(listener)
        }
    }

    /**
     * This only swaps the field that the completion callback from init forwards to; it registers
     * nothing on the element.
     */
    fun setOnFinishListener(finishListener: VideoElement.OnCompletionListener?) {
        this.completionListener = finishListener
    }

    fun setOnLoadedListener(loadedListener: VideoElement.OnPreparedListener?) {
        this.loadedListener = loadedListener
    }

    fun setOnProgressListener(progressFrameListener: VideoElement.OnFrameAvailableListener?) {
        this.progressFrameListener = progressFrameListener
    }

    /**
     * Same element-or-builder choice as setFinishListener, for frame callbacks.
     */
    fun setProgressListener(listener: VideoElement.OnFrameAvailableListener) {
        if (baseElement != null) {
            baseElement?.setOnFrameAvailableListener(listener)
        } else {
            builder?.withFrameListener(listener)
        }
    }

    fun setRepeatFinishListener(listener: VideoElement.OnVideoRepeatListener) {
        if (baseElement != null) {
            baseElement?.setOnVideoRepeatListener(listener)
        } else {
            builder?.withVideoRepeatListener(listener)
        }
    }

    override fun toString(): String {
        return "${tag}:${super.toString()}"
    }
}
