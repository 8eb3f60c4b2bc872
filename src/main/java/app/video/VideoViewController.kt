/*
 * Wraps a PlayerManager and its VideoRenderer behind one controller. Playback commands, mute,
 * loop, looping and scale settings, error and first-frame listeners, and the output surface all
 * forward to the manager, and the lifecycle calls are logged. Playback state is read back either
 * as a StateFlow to observe or as a one-off snapshot. The muted, playlistLoop and looping fields
 * keep the last value passed to their setters.
 */
package app.video

import android.content.Context
import android.view.Surface
import com.quamerel.video.playback.PlaybackState
import com.quamerel.video.playback.PlayerManager
import com.quamerel.video.playback.VideoRenderer
import kotlinx.coroutines.flow.StateFlow
import logging.Logger
import android.app.ActivityManager
import app.media.crypto.MediaUri

class VideoViewController(private val context: Context) {
  /**
   * Both are assigned once in init and never reassigned, so they last as long as this controller.
   */
  val playerManager: PlayerManager
  val renderer: VideoRenderer
  private var muted = false
  private var playlistLoop = false
  private var looping = false

  init {
    // renderer must be built first, because PlayerManager takes it as a constructor
    // argument.
    renderer = VideoRenderer(this)
    playerManager = PlayerManager(context, renderer)
  }

  /**
   * Observe this flow for ongoing changes; status gives a one-off snapshot of the same
   * status.
   */
  val playerStateFlow: StateFlow<PlaybackState?>
    get() = playerManager.getStatusFlow()

  /**
   * Each read asks the manager again, and unlike playerStateFlow its type is non-null.
   */
  val status: PlaybackState
    get() = playerManager.getStatus()

  /** 设备是否支持 OpenGL ES 2.0（VideoView 的渲染需要） */
  fun isGlEs2Supported(): Boolean =
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.reqGlEsVersion >= 0x20000

  fun resume() {

    Logger.i("VP:VideoViewController", "onResume() called")
    playerManager.autoResumePlay()
  }

  fun pause(autoResume: Boolean) {

    Logger.i("VP:VideoViewController", "pause autoResume = $autoResume")
    playerManager.pause(autoResume)
  }

  fun play() {
    Logger.d("VP:VideoViewController", "play: ")

    playerManager.play()
  }



  /**
   * The lock is this controller, so concurrent loadMedia calls add media one at a time. No other
   * method here takes it.
   */
  @Synchronized
  fun loadMedia(mediaUri: MediaUri) {
    playerManager.addMedia(mediaUri)
  }

  fun setMuted(muted: Boolean) {
    playerManager.setMuted(muted)
    this.muted = muted
  }
  fun setErrorListener(listener: ((Throwable) -> Unit)?) {
    playerManager.setOnPlaybackError(listener)
  }

  fun setReadyCallback(callback: (() -> Unit)?) {
    playerManager.setOnFirstFrame(callback)
  }

  fun setPlaylistLoop(loop: Boolean) {
    playerManager.setLoop(loop)
    this.playlistLoop = loop
  }

  fun setScaleType(scaleType: Int) {
    // Only scale type 1 passes true; every other value, including 0, passes false.
    playerManager.setScaleTypeCenterCrop(scaleType == 1, false)
  }

  fun setLooping(looping: Boolean) {
    playerManager.setLooping(looping)
    this.looping = looping
  }

  fun stop(reason: String) {
    Logger.i("VP:VideoViewController", "stop() called with: reason = $reason")
    playerManager.stop(reason)
  }
    /**
     * Sends the same stop call as stop; only the log message differs.
     */
    fun destroy(reason: String) {
        Logger.i("VP:VideoViewController", "destroy() called with: reason = $reason")
        playerManager.stop(reason)
    }
    fun setSurface(surface: Surface) {
        Logger.d("VP:VideoViewController", "updateSurface: surface = $surface")
        playerManager.surface = surface
    }

}
