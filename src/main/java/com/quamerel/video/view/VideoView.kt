/*
 * Wraps a GLSurfaceView around a VideoViewController that holds the renderer, the player manager
 * and the playback state, and most public methods forward straight to the controller or its
 * playerManager. Each constructor builds the controller first, so every other method can rely on
 * the lateinit field being set. The lifecycle and surface overrides call the GLSurfaceView base
 * first and then the controller. onPause and onResume pause and resume playback, and
 * surfaceDestroyed tears the controller down. The error, first-frame and completion callbacks are
 * passed to the controller unchanged.
 */
package com.quamerel.video.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.View
import com.quamerel.video.playback.PlaybackState
import app.video.VideoViewController
import kotlinx.coroutines.flow.StateFlow
import logging.Logger3
import app.media.crypto.MediaUri

public open class VideoView : GLSurfaceView {
    /**
     * Assigned in setupRenderer, which each constructor calls, so it is set before any other
     * method can run.
     */
    private lateinit var videoViewController: VideoViewController
    /**
     * True from surfaceDestroyed until the next surfaceCreated; callers can read it, but only the
     * surface callbacks write it.
     */
    public var surfaceDestroyed: Boolean = false
        private set

    public constructor(context: Context) : super(context, null) {
        setupRenderer()
    }

    public constructor(context: Context, set: AttributeSet?) : super(context, set) {
        setupRenderer()
    }

    // Without OpenGL ES 2.0 support no renderer is attached.
    private fun setupRenderer() {
        val context: Context = getContext()
        videoViewController = VideoViewController(context)
        // In this branch setRenderer is never called, so the view gets no GL render thread.
        if (!videoViewController.isGlEs2Supported()) {
            Logger3.e("VP:VideoView", "openGL es 2.0 not supported or is emulator")
        } else {
            // The client version must be set before setRenderer, and GLSurfaceView accepts
            // setRenderer only once per view.
            setEGLContextClientVersion(2)
            setRenderer(videoViewController.renderer)
        }
    }

    public fun playFiles(files: List<String>) {
        // Names are loaded in list order as assets, as in playAsset and unlike playFile, and an
        // empty list loads nothing.
        for (file in files) {
            playMedia(MediaUri.ofAsset(file))
        }
    }

    public fun playAsset(assetsFile: String) {
        playMedia(MediaUri.ofAsset(assetsFile))
    }

    public fun playFile(filename: String) {
        playMedia(MediaUri.ofExternal(filename))
    }

    public fun playMedia(mediaUri: MediaUri) {
        this.videoViewController.loadMedia(mediaUri)
    }

    public fun isPlaying(): Boolean {
        return videoViewController.playerManager.isPlaying()
    }

    public fun resumePlayback() {
        // Undoes onPause: the GL render thread, then the controller.
        onResume()
    }

    /**
     * Returns the controller's own flow, so collectors see its live updates, and its values may be
     * null, unlike getStatus.
     */
    public fun getPlaybackStateFlow(): StateFlow<PlaybackState?> {
        return this.videoViewController.playerStateFlow
    }

    public fun getStatus(): PlaybackState {
        return this.videoViewController.status
    }

    public fun release() {
        this.videoViewController.play()
    }

    public fun seekTo(position: Int) {
        this.videoViewController.playerManager.playAt(position, false)
    }

    /**
     * Because the error listener is cleared here, setErrorCallback must be called again before
     * errors are reported after a stop.
     */
    public fun stopPlayback(reason: String) {
        this.videoViewController.stop(reason)
        this.videoViewController.setErrorListener(null)
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger3.i("VP:VideoView", "onDetachedFromWindow: ")
    }

    /**
     * The host must call this, as GLSurfaceView requires, so that its render thread pauses along
     * with playback.
     */
    override fun onPause() {
        super.onPause()
        this.videoViewController.pause(true)
    }

    override fun onResume() {
        super.onResume()
        this.videoViewController.resume()
    }

    protected override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * Passing null removes the listener, as stopPlayback does.
     */
    public fun setErrorCallback(callback: ((Throwable) -> Unit)?) {
        this.videoViewController.setErrorListener(callback)
    }

    public fun setFirstFrameRenderCallback(callback: (() -> Unit)?) {
        this.videoViewController.setReadyCallback(callback)
    }

    public fun setMute(mute: Boolean) {
        this.videoViewController.setMuted(mute)
    }

    public fun setPlayListLoop(enabled: Boolean) {
        this.videoViewController.setPlaylistLoop(enabled)
    }

    public fun setScaleType(scaleType: Int) {
        this.videoViewController.setScaleType(scaleType)
    }

    public fun setSingleMediaLoop(enabled: Boolean) {
        this.videoViewController.setLooping(enabled)
    }

    public fun setSmoothSwitchMode(enabled: Boolean) {
        this.videoViewController.playerManager.setSmoothSwitchEnabled(enabled)
    }

    public fun setVideoPlayCompletionCallback(callback: ((Int) -> Unit)?) {
        this.videoViewController.playerManager.setOnVideoFinished(callback)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        super.surfaceChanged(holder, format, w, h)
        Logger3.i("VP:VideoView", "surfaceChanged() called with: holder = " + holder + ", format = " + format + ", w = " + w + ", h = " + h)
    }

    /**
     * Clears the flag so that a recreated surface reads as live again.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        this.surfaceDestroyed = false
        Logger3.i("VP:VideoView", "surfaceCreated() called with: holder = " + holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
        Logger3.i("VP:VideoView", "surfaceDestroyed() called with: holder = " + holder)
        // Set before the controller is torn down, so the flag already reads true during destroy.
        this.surfaceDestroyed = true
        this.videoViewController.destroy("surfaceDestroyed")
    }
}
