/*
 * Plays a comma-separated list of video files one after another on a SurfaceHolder and reports
 * progress through playerStatus. initPlayer splits the names into playlist, creates the
 * MediaPlayer and loads the first entry. Each completion either advances playIndex through
 * playNext or posts PLAY_END after the last entry. Loading runs on the IO dispatcher: it resolves
 * the path under the app's external files directory and roleId, feeds the player from a
 * VideoHelper for wallpaper videos or from a file path for call-show videos, then prepares and
 * starts it under the shared lock. releasePlayer tears the player down under the same lock, and
 * initPlayer must run first because playlist is lateinit.
 */
package com.wx.desktop.bathmos.ui

import android.media.MediaPlayer
import android.view.SurfaceHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.platform.usercenter.basic.core.mvvm.Resource
import com.wx.desktop.core.util.ContextUtil
import ioutils.closeQuietly
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import videosource.VideoHelper

class VideoPreviewViewModel : ViewModel() {
    /**
     * Starts at RESET; failures arrive as PLAY_ERR with code 30004 or 30007.
     */
    val playerStatus = MutableLiveData<Resource<PlayerStatus>>(Resource.success(PlayerStatus.RESET))
    private lateinit var playlist: List<String>
    /**
     * While this is 0 the player is still fresh from initPlayer, so loading skips reset().
     */
    private var playIndex = 0
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Closed and replaced on every load, and closed again on release.
     */
    private var videoHelper: VideoHelper? = null
    private var roleId = 0

    /**
     * Example: root "/ext", roleId 5, "a.mp4" gives "/ext/5/wallpaper/video/a.mp4", while
     * "phonecall@x1" gives "/ext/5/phonecall/x1".
     */
    private fun buildVideoFileData(file: File, videoFileName: String): VideoFileData {
        val isWallpaperVideo = !videoFileName.contains("phonecall@")
        val videoPathFinal: String
        if (isWallpaperVideo) { // 壁纸视频文件
            val roleLocalPath = file.absolutePath + "/${roleId}"
            videoPathFinal = "$roleLocalPath/wallpaper/video/$videoFileName"
        } else { // 来电秀文件 phonecall@606
            val callMatchingItemStr = videoFileName.split("@").last()
            videoPathFinal = "${file.absolutePath}/${roleId}/phonecall/${callMatchingItemStr}"
        }
        return VideoFileData(isWallpaperVideo, videoPathFinal)
    }

    /**
     * Called by the completion listener that initPlayer registers on the player.
     */
    private fun onPlayCompletion(mp: MediaPlayer) {
        if (isLastVideo()) {
            Logger.log.i(TAG, "play end.")
            playerStatus.postValue(Resource.success(PlayerStatus.PLAY_END))
        } else {
            playNext()
        }
    }

    private fun isLastVideo(): Boolean {
        // Compares positions, so a name repeated earlier in the list does not end playback early.
        return playIndex >= playlist.lastIndex
    }

    /**
     * Every failure posts PLAY_ERR and returns instead of throwing, so callers learn the outcome
     * only through playerStatus.
     */
    private fun loadVideoSourceAndPlay(videoFileName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // 先reset videoHelper清除数据源
            videoHelper.closeQuietly()
            videoHelper = null

            // getExternalFilesDir returns null when shared storage is unavailable, which is
            // reported as 30004.
            val file: File? = ContextUtil.getContext().getExternalFilesDir(null) // 根目录
            if (file == null) {
                playerStatus.postValue(Resource.error(30004, "external storage not available", PlayerStatus.PLAY_ERR))
                return@launch
            }
            val videoFileData = buildVideoFileData(file, videoFileName)
            Logger.log.i(TAG, "videofileData=$videoFileData")
            try {
                // Only wallpaper videos go through VideoHelper; when isReady is false the error
                // reports the source as empty or cleared.
                if (videoFileData.isWallpaperVideo) {
                    videoHelper = VideoHelper(ContextUtil.getContext(), videoFileData.videoPath, roleId)
                    videoHelper!!.prepare()
                    // mediaPlayer is null once releasePlayer has run, so a release during loading
                    // ends here.
                    val playerInstance = mediaPlayer
                    if (playerInstance == null) {
                        reportPlayerError(playerInstance)
                        return@launch
                    }
                    if (!videoHelper!!.isReady()) {
                        reportPlayerError(mediaPlayer)
                        return@launch
                    }
                }
                Logger.log.i(TAG, "loaded")
                // Call-show files are not opened earlier, so a missing file is reported here
                // rather than failing inside setDataSource.
                if (!videoFileData.isWallpaperVideo && !File(videoFileData.videoPath).exists()) {
                    Logger.log.e(TAG, "loadVideoSourceAndPlay: 30007, video source not found")
                    playerStatus.postValue(Resource.error(30007, "video source not found", PlayerStatus.PLAY_ERR))
                    return@launch
                }
                // The lock lives in the companion object, so releasePlayer cannot free the player
                // halfway through reset, setDataSource and prepare.
                kotlin.synchronized(lock) {
                    // A MediaPlayer accepts setDataSource only in its idle state, so a player that
                    // already played an entry must be reset first.
                    if (playIndex != 0) {
                        mediaPlayer!!.reset()
                    }
                    if (videoFileData.isWallpaperVideo) {
                        mediaPlayer!!.setDataSource(videoHelper)
                    } else {
                        mediaPlayer!!.setDataSource(videoFileData.videoPath)
                    }
                    mediaPlayer!!.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                    // Synchronous prepare, which is acceptable because this coroutine runs on the
                    // IO dispatcher.
                    mediaPlayer!!.prepare()
                    Logger.log.i(TAG, "prepared")
                }
                playerStatus.postValue(Resource.success(PlayerStatus.PLAYING))
                Logger.log.i(TAG, "start play")
                mediaPlayer!!.start()
            } catch (t: Throwable) {
                Logger.issueReporter.recordException("$TAG, loadVideoSourceAndPlay onError: ", t)
                playerStatus.postValue(Resource.error(30007, t.message, PlayerStatus.PLAY_ERR))
            }
        }
    }

    /**
     * Reached only when isLastVideo is false, so the incremented index stays within playlist.
     */
    private fun playNext() {
        playIndex += 1
        Logger.log.i(TAG, "playNext: $playIndex")
        loadVideoSourceAndPlay(playlist[playIndex])
    }

    private fun reportPlayerError(mediaPlayer: MediaPlayer?) {
        val errMsg = if (mediaPlayer == null) "media player is null" else "video source has no data or cleared."
        Logger.log.e(TAG, "loadVideoSourceAndPlay: 30007, $errMsg")
        playerStatus.postValue(Resource.error(30007, errMsg, PlayerStatus.PLAY_ERR))
    }

    /**
     * Example: "a.mp4,phonecall@7" yields two entries played in that order; names are not trimmed,
     * so spaces after commas remain part of the file name.
     */
    fun initPlayer(holder: SurfaceHolder, videoFileNames: String, roleId: Int) {
        Logger.log.i(TAG, "initPlayerWithSurface $videoFileNames, roleId=${roleId}")

        this.roleId = roleId
        playlist = if (videoFileNames.contains(",")) {
            videoFileNames.split(",")
        } else {
            listOf(videoFileNames)
        }

        mediaPlayer = MediaPlayer()
        mediaPlayer!!.apply {
            setDisplay(holder)
            setOnCompletionListener { onPlayCompletion(it) }
        }

        playerStatus.postValue(Resource.success(PlayerStatus.PREPARING))
        playIndex = 0
        loadVideoSourceAndPlay(playlist[playIndex])
    }

    override fun onCleared() {
        Logger.log.i(TAG, "onCleared")
        releasePlayer()
    }

    /**
     * A separate scope is used because viewModelScope is already cancelled when onCleared runs, so
     * work launched there would not execute.
     */
    fun releasePlayer() {
        Logger.log.i(TAG, "releasePlayer() called")
        CoroutineScope(Dispatchers.IO).launch {
            Logger.log.i(TAG, "releasePlayer() called${Thread.currentThread()}")
            try {
                if (mediaPlayer != null) {
                    synchronized(lock) {
                        // Setting mediaPlayer to null makes a load still in flight report "media
                        // player is null".
                        if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
                        mediaPlayer!!.release()
                        mediaPlayer = null
                        videoHelper.closeQuietly()
                    }
                }
            } catch (t: Throwable) {
                Logger.log.e(TAG, "releasePlayer: ", t)
            }
        }
    }

    /**
     * Replays the current entry from its start; the safe calls make this do nothing once the
     * player is released.
     */
    fun restartPlay() {
        try {
            playerStatus.postValue(Resource.success(PlayerStatus.PLAYING))
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
        }catch (e:Throwable){
            Logger.log.e(TAG, "restartPlay", e)
        }
    }

    data class VideoFileData(val isWallpaperVideo: Boolean, val videoPath: String)

    enum class PlayerStatus{
        RESET, PREPARING, PLAYING, PLAY_ERR, PLAY_END
    }

    companion object {
        private const val TAG = "VideoPreviewVM"
        /**
         * One lock object is shared by every instance of this view model.
         */
        private val lock = Object()
    }
}
