/*
 * Plays a comma-separated list of video files in order on a SurfaceHolder and publishes each stage
 * as a Result in statusLiveData. initPlayerWithSurface builds the playlist, replaces the
 * MediaPlayer and loads entry 0. Each load runs on an IO coroutine that resolves the file path,
 * uses a VideoRenderer as data source for wallpaper videos, then prepares and starts the player.
 * The completion listener advances through playNext until the last entry, then posts PLAY_END. A
 * companion-object lock serializes reset, setDataSource and prepare against release, which also
 * runs off the main thread.
 */
package com.wx.desktop.bathmos.logic.vm

import android.media.MediaPlayer
import android.view.SurfaceHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logs
import app.util.IoUtil
import video.VideoRenderer
import java.io.File

/**
 * A view model which plays preview videos on a surface holder
 * and publishes the player status.
 */
class VideoPreviewViewModel : ViewModel() {

    /**
     * Not null when play video wallpaper
     */
    private var renderer: VideoRenderer? = null

    /**
     * Current role id
     */
    private var roleId: Int = 0

    /**
     * Video file names, played in order
     */
    private lateinit var playlist: List<String>

    /**
     * Play index of playlist
     */
    private var playIndex: Int = 0

    /**
     * Player bound to the surface; null after release
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * isWallpaperVideo picks between the renderer data source and a plain file path in
     * loadVideoSourceAndPlay.
     */
    data class VideoFileData(val isWallpaperVideo: Boolean, val videoPath: String)

    // Resolves the video file path for the given file name
    private fun buildVideoFileData(
        externalFilesDir: File, videoFileName: String
    ): VideoFileData {
        /**
         * Names without the phonecall@ marker are wallpaper videos, e.g. roleId 3 and "a.mp4" give
         * <externalFilesDir>/3/wallpaper/video/a.mp4.
         */
        val isWallpaperVideo = !videoFileName.contains("phonecall@")
        val mediaFileName: String = if (isWallpaperVideo) { // 壁纸动画
            externalFilesDir.absolutePath + "/" + roleId + "/wallpaper/video/" + videoFileName
        } else { // 来电话术
            val phoneFileName = videoFileName.split("@").last()
            externalFilesDir.absolutePath + "/" + roleId + "/phonecall/" + phoneFileName
        }
        return VideoFileData(isWallpaperVideo, mediaFileName)
    }

    /**
     * Updated with postValue from background threads, so observers see only the latest value when
     * several posts arrive quickly.
     */
    val statusLiveData = MutableLiveData(Result.success(PlayerStatus.RESET))

    /**
     * Called by the completion listener set in initPlayerWithSurface; it either ends the sequence
     * or chains the next load.
     */
    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        if (isLastVideo()) {
            Logs.logger.i(TAG, "play end.")
            statusLiveData.postValue(Result.success(PlayerStatus.PLAY_END))
        } else {
            playNext()
        }
    }

    /**
     * Compares positions, so a name repeated earlier in the list does not end playback early.
     */
    private fun isLastVideo(): Boolean = playIndex >= playlist.lastIndex

    /**
     * Loads one playlist entry and starts it; each failure posts Result.failure with code 30004 or
     * 30007 and returns without changing playIndex.
     */
    private fun loadVideoSourceAndPlay(videoFileName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The previous clip's renderer is closed and dropped before anything else, so it is
            // not reused for the new entry.
            IoUtil.closeQuietly(renderer)
            renderer = null

            val externalFilesDir =
                ContextUtil.getApplication().getExternalFilesDir(null)
            // getExternalFilesDir returns null when shared storage is unavailable; code 30004
            // reports that case.
            if (externalFilesDir == null) {
                statusLiveData.postValue(
                    Result.failure(
                        CodedException(
                            30004,
                            "external storage not available"
                        )
                    )
                )
                return@launch
            }

            val videofileData = buildVideoFileData(externalFilesDir, videoFileName)
            Logs.logger.i(TAG, "videofileData=$videofileData")

            // 1. 创建 renderer
            // 2. 检查所需资源是否加载
            try {
                if (videofileData.isWallpaperVideo) {
                    renderer = VideoRenderer(
                        ContextUtil.getApplication(), videofileData.videoPath, roleId
                    )
                    // init() runs before the readiness check; a null player, e.g. after
                    // releasePlayer, or a renderer that is not ready is reported as 30007.
                    renderer!!.init()
                    if (mediaPlayer == null) {
                        reportError(mediaPlayer)
                        return@launch
                    }
                    if (!renderer!!.isReady()) {
                        reportError(mediaPlayer)
                        return@launch
                    }
                }
                Logs.logger.i(TAG, "loaded")

                // 打开视频文件
                if (!videofileData.isWallpaperVideo) {
                    // Phone-call clips are opened by path, so a missing file is reported here
                    // instead of surfacing from setDataSource.
                    if (!File(videofileData.videoPath).exists()) {
                        Logs.logger.e(
                            TAG,
                            "loadVideoSourceAndPlay: 30007, video source not found"
                        )
                        statusLiveData.postValue(
                            Result.failure(
                                CodedException(
                                    30007, "video source not found"
                                )
                            )
                        )
                        return@launch
                    }
                }


                // Held so releasePlayer cannot release the player between reset, setDataSource and
                // prepare.
                synchronized(lock) {
                    // Only later clips need reset(): the first load uses the new player built in
                    // initPlayerWithSurface, which is still idle.
                    if (playIndex != 0) {
                        mediaPlayer!!.reset()
                    }
                    if (videofileData.isWallpaperVideo) {
                        mediaPlayer!!.setDataSource(renderer)
                    } else {
                        mediaPlayer!!.setDataSource(videofileData.videoPath)
                    }

                    mediaPlayer!!.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                    // prepare() blocks until the source is ready, which is why the whole load runs
                    // on Dispatchers.IO.
                    mediaPlayer!!.prepare()
                    Logs.logger.i(TAG, "prepared")
                }


                // PLAYING is posted before start(); if start() throws, the catch below follows it
                // with a failure post.
                statusLiveData.postValue(Result.success(PlayerStatus.PLAYING))
                Logs.logger.i(TAG, "start play")
                mediaPlayer!!.start()
            } catch (e: Throwable) {
                // Any throwable in this block is reported and mapped to code 30007, using its
                // message when present.
                Logs.issueReporter.report("VideoPreviewVM, loadVideoSourceAndPlay onError: ", e)
                statusLiveData.postValue(
                    Result.failure(
                        CodedException(
                            30007, e.message ?: "loadVideoSourceAndPlay onError"
                        )
                    )
                )
            }
        }
    }

    private fun playNext() {
        // Reached only when isLastVideo is false, so the incremented index still lies within the
        // playlist.
        playIndex++
        Logs.logger.i(TAG, "playNext: $playIndex")
        loadVideoSourceAndPlay(playlist[playIndex])
    }

    private fun reportError(mediaPlayer: MediaPlayer?) {
        // The text depends only on whether the player is null, which tells apart the two checks in
        // loadVideoSourceAndPlay.
        val errorMsg = if (mediaPlayer == null) "media player is null"
        else "video source has no data or cleared."
        Logs.logger.e(
            TAG,
            "loadVideoSourceAndPlay: 30007, $errorMsg"
        )
        statusLiveData.postValue(
            Result.failure(
                CodedException(
                    30007, errorMsg
                )
            )
        )
    }


    /**
     * Release happens asynchronously, so the player can outlive this call briefly.
     */
    override fun onCleared() {
        Logs.logger.i(TAG, "onCleared")
        releasePlayer()
    }


    fun initPlayerWithSurface(
        holder: SurfaceHolder, videoFileNames: String, roleId: Int
    ) {
        Logs.logger.i(TAG, "initPlayerWithSurface $videoFileNames, roleId=$roleId")
        this.roleId = roleId
        playlist =
            if (videoFileNames.contains(",")) videoFileNames.split(",").toList()
            else listOf(videoFileNames) // list from a single string

        // An earlier player is released under the lock so an in-flight load cannot be using it at
        // that moment.
        synchronized(lock) {
            mediaPlayer?.release()
        }
        mediaPlayer =
            MediaPlayer().apply {
                setDisplay(holder)
                // Inside apply, this is the new player; each completion goes through
                // onPlaybackCompleted.
                setOnCompletionListener { onPlaybackCompleted(this) }
            }
        statusLiveData.postValue(Result.success(PlayerStatus.PREPARING))
        // Resetting before the load makes the first load skip reset() and makes isLastVideo count
        // from the start.
        playIndex = 0
        loadVideoSourceAndPlay(playlist[playIndex])
    }

    fun releasePlayer() {
        Logs.logger.i(TAG, "releasePlayer() called")

        // viewModelScope is already cancelled by the time onCleared runs, so a standalone IO scope
        // carries the release.
        CoroutineScope(Dispatchers.IO).launch {
            Logs.logger.i(TAG, "releasePlayer() called${Thread.currentThread()}")
            try {
                if (mediaPlayer != null) {
                    synchronized(lock) {
                        // stop() is called only while playing; release() follows either way.
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.stop()
                        }
                        mediaPlayer!!.release()
                        mediaPlayer = null
                        // Closed after the player has been released, so the player no longer reads
                        // from it.
                        IoUtil.closeQuietly(renderer)
                    }
                }
            } catch (e: Throwable) {
                // Failures are logged only; statusLiveData is not updated here.
                Logs.logger.e(TAG, "releasePlayer: ", e)
            }
        }
    }

    /**
     * Replays the current clip from the beginning without reloading it; if the player was
     * released, only the status post happens.
     */
    fun restartPlay() {
        try {
            statusLiveData.postValue(Result.success(PlayerStatus.PLAYING))
            mediaPlayer?.also {
                it.seekTo(0)
                it.start()
            }
        } catch (e: Throwable) {
            Logs.logger.e(TAG, "restartPlay", e)
        }
    }

    /**
     * These are carried inside Result.success; load errors travel as Result.failure with a
     * CodedException instead.
     */
    enum class PlayerStatus {
        RESET,
        PREPARING,
        PLAYING,
        PLAY_ERR,
        PLAY_END
    }


    companion object {
        private const val TAG = "VideoPreviewVM"

        /**
         * Lives in the companion object, so it is shared by every instance and loads and releases
         * of different view models also serialize.
         */
        private val lock = Any()
    }
}
