/*
 * Plays a list of videos in one muted video view, either from local asset paths or from online
 * URLs that are first downloaded into the app's external files directory. Callers submit a
 * playlist and then request an index with playVideoIndex. If that file is not local yet, the index
 * is kept in playableIndex and played again when its download finishes or the surface is rebuilt.
 * playlist, localPaths, pendingPlayCallback and playableIndex are shared by these paths, and every
 * coroutine runs in a main-thread scope that destroy cancels.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.helper

import android.content.Context
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.misadex.ipspace.bathmos.rn_native.ui.component.videoview.VideoViewLifecycleAware
import download.DownloadListener
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2

class VideoListPlayManager(
    private val context: Context,
    playListLoop: Boolean = false,
    singleMediaLoop: Boolean = false,
    sceneTag: String = "",
) : CoroutineScope {

    private val mainScope: CoroutineScope = MainScope()

    /**
     * Because the class is its own CoroutineScope, each bare launch in it runs in mainScope on the
     * main thread and stops once destroy cancels that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    private val tag = "VideoListPlayManager_$sceneTag"

    init {
        // 注意：singleMediaLoop和playListLoop不能同时为true，必须二选一或都设为false
        require(playListLoop != singleMediaLoop || (!playListLoop && !singleMediaLoop)) { "RoleVideoPlayManager 不能同时设置列表循环与单视频循环" }
    }

    private val videoView = VideoViewLifecycleAware(context).apply {
        setScaleType(1)
        setMute(true)
        setPlayListLoop(playListLoop)
        setSingleMediaLoop(singleMediaLoop)
        setSmoothSwitchMode(false)
    }
    private var playlist: List<String>? = null
    /**
     * Maps each playlist entry to its path relative to the external files directory. A key is
     * present only once its file is known to be local, and isPlayable relies on that.
     */
    private var localPaths: MutableMap<String, String>? = null
    private var pendingPlayCallback: (() -> Unit)? = null
    /**
     * A value of -1 means no index has been requested yet, or the last request was out of range.
     */
    private var playableIndex: Int = -1
    private var downloadJob: Job? = null
    private var attached = false
    /**
     * Set by the view's error callback and cleared only by playVideoIndex when it releases the
     * view.
     */
    private var errorOccurred = false

    init {
        // Runs the stored onPlay once and then clears it, so later first-frame events do not
        // repeat it.
        videoView.setFirstFrameRenderCallback {
            pendingPlayCallback?.invoke()
            pendingPlayCallback = null
        }
        videoView.setOnAttachToWindowCallback {
            Logger2.d(tag, "videoView: visible")
            attached = true
        }
        // surface 重建时重新播放当前索引
        videoView.setOnUpdateSurface {
            // playableIndex == -1表示没尝试播放过
            if (playableIndex != -1) {
                // Passes the still-pending onPlay through, so a surface rebuild before the first
                // frame does not drop it. If it has already fired, a no-op is used.
                playVideoIndex(
                    playableIndex,
                    pendingPlayCallback ?: {},
                )
            }
        }
        videoView.setOnDetachedFromWindowCallback {
            Logger2.d(tag, "videoView: invisible")
            attached = false
        }
        videoView.setErrorCallback {
            errorOccurred = true
        }
    }

    /**
     * Keeps playableIndex, attached and errorOccurred unchanged. Any exception from cancelling the
     * job is swallowed.
     */
    private fun reset() {
        playlist = null
        localPaths?.clear()
        localPaths = null
        pendingPlayCallback = null
        try {
            downloadJob?.cancel()
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun downloadVideos(
        urls: Map<String, String>,
        onDownloaded: ((String) -> Unit),
    ): Job {
        // urls maps each URL to its relative save path. A file already on disk is reported through
        // its own launched coroutine, so onDownloaded runs after this block returns. Missing files
        // become requests with two retries. A failed download is only logged, so its index stays
        // unplayable. Any exception here, such as a null external directory hitting !!, is logged
        // and nothing more is enqueued.
        return launch {
            try {
                val rootPath = context.getExternalFilesDir(null)!!.absolutePath
                val downloadList =
                    urls.filter { (key, value) ->
                        val notExists = !File("$rootPath/$value").exists()
                        if (!notExists) {
                            // 本地已存在，直接回调
                            this@VideoListPlayManager.launch {
                                onDownloaded(key)
                            }
                        }
                        notExists
                    }.map { (key, value) ->
                        val downloadListener = object : DownloadListener {
                            override fun onSuccess(downloadId: String) {
                                // Launching in the main scope runs onDownloaded on the main
                                // thread, where the shared maps are changed.
                                this@VideoListPlayManager.launch {
                                    onDownloaded(key)
                                }
                            }

                            override fun onError(downloadId: String, errorMessage: String, code: Int) {
                                Logger2.e(tag, "onFailure: $key")
                            }
                        }
                        DownloadRequest(
                            url = key,
                            savePath = "$rootPath/$value",
                            retryCount = 2,
                            downloadListener = downloadListener
                        )
                    }
                downloadList.forEach { IDownloadApi.getInstance().enqueue(it) }
            } catch (e: Exception) {
                Logger2.e(tag, "downloadVideos: error ", e)
            }
        }
    }

    private fun buildResourcePath(roleId: Int, url: String): String {
        // For example, roleId 7 and a URL ending in /clips/b.mp4 give roleSelectionRes/7/b.mp4.
        return "roleSelectionRes/$roleId/${url.substringAfterLast("/")}"
    }

    /**
     * 检查视频索引是否可播放
     * @param index 要检查的视频索引
     * @return true 表示该索引的视频已在本地，可以播放；playlist==null 时返回 false
     * @throws IllegalArgumentException 当 index 超出范围时抛出此异常
     */
    private fun isPlayable(index: Int): Boolean {
        val v = playlist ?: return false
        require(index in v.indices) { "illegal index $index, size=${v.size}" }
        val videoUrl = v[index]
        return localPaths?.containsKey(videoUrl) ?: false
    }

    private fun onOnlineVideoDownloaded(roleId: Int, videoUrl: String) {
        Logger2.d(tag, "onOnlineVideoDownloaded: downloaded $videoUrl, playableIndex=$playableIndex")
        // The path is recorded even while detached, so a later playVideoIndex finds this index
        // playable.
        localPaths?.put(videoUrl, buildResourcePath(roleId, videoUrl))
        if (!attached) {
            Logger2.w(tag, "onOnlineVideoDownloaded: not attached to window")
            return
        }
        val targetIndex = playlist?.indexOf(videoUrl) ?: return
        // Only the index that was last requested is started. Other finished downloads just make
        // their own index playable.
        if (playableIndex == targetIndex) {
            Logger2.d(tag, "onOnlineVideoDownloaded: play deferred video $videoUrl, index=$playableIndex")
            playVideoIndex(playableIndex, pendingPlayCallback ?: {})
        }
    }

    fun destroy() {
        Logger2.d(tag, "destroy")
        // Stops the view, clears the state and the download job, then cancels the scope, so
        // pending download and completion coroutines do not run afterwards.
        videoView.stopPlayback("RoleVideoPlayManager destroy")
        reset()
        mainScope.cancel()
    }

    fun getVideoView(): VideoViewLifecycleAware = videoView

    /**
     * 恢复播放
     * 行为：调用 videoView.resumePlayback() 恢复播放，不改变播放列表
     */
    fun resume() {
        videoView.resumePlayback()
    }

    fun pause() {
        videoView.onPause()
    }

    /**
     * The index is stored before any check so a finished download or a surface rebuild can retry
     * it. If the view had an error and is not playing, it is released before seekTo. onPlay is
     * kept in both branches and fires on the next first frame. An out-of-range index makes
     * isPlayable throw; that is caught here and clears the pending state.
     */
    fun playVideoIndex(index: Int, onPlay: () -> Unit) {
        Logger2.d(tag, "playVideoIndex: $index")
        try {
            playableIndex = index
            if (isPlayable(index)) {
                Logger2.d(tag, "playVideoIndex: can play")
                if (errorOccurred && !videoView.isPlaying()) {
                    Logger2.d(tag, "playVideoIndex: error occurred, restart play")
                    videoView.release()
                    errorOccurred = false
                }
                videoView.seekTo(index)
            } else {
                Logger2.w(tag, "playVideoIndex: can not play, waiting download")
            }
            pendingPlayCallback = onPlay
        } catch (e: IllegalArgumentException) {
            Logger2.d(tag, "playVideoIndex: wrong index $index", e)
            pendingPlayCallback = null
            playableIndex = -1
        }
    }

    /**
     * 确保视频正在播放
     *
     * 行为：
     * - 如果视频未在播放，则调用 videoView.release()
     */
    fun ensurePlaying() {
        if (!videoView.isPlaying()) {
            videoView.release()
        }
    }

    /**
     * 设置"单个视频播放结束"回调
     *
     * 触发时机：
     * - 当前索引视频播放结束
     *
     * @param callback 参数为刚刚播放结束的索引（finishedIndex），如果为null则清除回调
     */
    fun setOnVideoFinishedCallback(callback: ((Int) -> Unit)?) {
        if (callback == null) {
            videoView.setVideoPlayCompletionCallback(null)
        } else {
            videoView.setVideoPlayCompletionCallback { finishedIndex ->
                Logger2.d(tag, "onVideoFinishedCallback: finishedIndex=$finishedIndex")
                // 切换到主线程，延迟 16ms 后回调
                launch(Dispatchers.Main.immediate) {
                    delay(16)
                    callback.invoke(finishedIndex)
                }
            }
        }
    }

    fun submitAssets(assetsPath: List<String>) {
        Logger2.d(tag, "submitAssets: $assetsPath")
        playlist = assetsPath
        // Each asset maps to itself, so every index is playable at once.
        localPaths = assetsPath.associateTo(mutableMapOf()) { it to it }
        videoView.playFiles(assetsPath)
    }

    fun submitOnlineUrls(roleId: Int, urls: List<String>) {
        Logger2.d(tag, "submitOnlineUrls: roleId=$roleId, urlsSize=${urls.size}")
        this.playlist = urls
        // Paths are handed to the view in URL order before any download has finished.
        val onlineUrl2Path = urls.associateWith { buildResourcePath(roleId, it) }
        onlineUrl2Path.values.forEach {
            videoView.playFile(it)
        }
        // Starts empty, so no index can play until its download callback adds it.
        this.localPaths = mutableMapOf()
        this.downloadJob = downloadVideos(onlineUrl2Path) {
            onOnlineVideoDownloaded(roleId, it)
        }
    }

}
