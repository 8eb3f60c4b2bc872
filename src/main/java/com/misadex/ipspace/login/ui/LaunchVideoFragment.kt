/*
 * Plays a muted, looping video from the app assets as a launch screen, with a still image over it
 * until the first frame renders. onCreateView builds a full-screen FrameLayout, adds the video
 * view and then the image, so the image sits on top. onViewCreated keeps the screen on and starts
 * playback. The Compose loading bar at the bottom is added only on a first creation, not when the
 * fragment is restored from saved state. onDestroy clears the keep-screen-on flag and stops
 * playback, and the video view is removed on the main thread.
 */
package com.misadex.ipspace.login.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quamerel.video.view.VideoView
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.subpages.LaunchVideoLoading
import app.media.crypto.MediaUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger3

/**
 * The system recreates fragments through the no-argument constructor, so a restored instance has
 * no onLoadingFinished. A restored instance also skips the loading bar, because isFirstCreate is
 * false.
 */
class LaunchVideoFragment() : Fragment() {

    companion object {
        private const val TAG = "LaunchVideoFragment"
    }

    private var onLoadingFinished: (() -> Unit)? = null

    constructor(onLoadingFinished: () -> Unit) : this() {
        this.onLoadingFinished = onLoadingFinished
    }

    private var isFirstCreate = true
    private lateinit var rootContainer: FrameLayout

    private var videoView: VideoView? = null
    private var loadingView: View? = null
    private var backgroundView: ImageView? = null

    private lateinit var assetsVideo: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            isFirstCreate = false
        }
        assetsVideo = "launch_video_720_1280.mp4"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootContainer = FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        ensureVideoView()
        // backgroundView was created by ensureVideoView on the previous line, so the null check in
        // showDefaultVideoFrame passes on this first call.
        showDefaultVideoFrame(true)
        return rootContainer
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        stopLaunchVideo()
    }

    override fun onPause() {
        super.onPause()
        Logger3.log.i(TAG, "onPause() called")
    }

    override fun onResume() {
        super.onResume()
        Logger3.log.d(TAG, "onResume: playing=" + videoView?.isPlaying())
        // release runs only when the view reports it is not playing. With a null videoView the
        // comparison gets null rather than false, so nothing runs.
        if (videoView?.isPlaying() == false) {
            videoView?.release()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playPromotionalVideo()
        if (isFirstCreate) {
            showPromotionalLoadingProgress()
        }
    }

    /**
     * 是否展示背景底。因为需要在视频第一帧展示后自动消失，表现出视觉过渡的效果。
     */
    private fun showDefaultVideoFrame(isShow: Boolean) {
        if (backgroundView == null) {
            Logger3.log.e(TAG, "showBackground: view is null")
            return
        }
        // lifecycleScope dispatches on the main thread, so the player's error and first-frame
        // callbacks can safely request visibility changes. The launch does nothing once the
        // lifecycle is destroyed.
        lifecycleScope.launch {
            if (isShow) {
                backgroundView?.setImageResource(R.drawable.launch_video_first_frame_small)
                backgroundView?.visibility = View.VISIBLE
            } else {
                backgroundView?.visibility = View.GONE
            }
        }
    }

    private fun stopLaunchVideo() {
        Logger3.log.i(TAG, "[launchVideo] stopLaunchVideo")
        // Playback stops at once, but the view is removed and the field cleared in a later
        // main-thread task.
        var tempVideoView: VideoView? = null
        videoView?.let {
            it.stopPlayback("stopLaunchVideo")
            tempVideoView = it
        }
        tempVideoView?.let {
            lifecycleScope.launch(Dispatchers.Main) {
                rootContainer.removeView(it)
                videoView = null
            }
        }
    }

    /**
     * Returns true if the views already exist and false after creating them. The video view is
     * added before the image so the image covers it.
     */
    private fun ensureVideoView(): Boolean {
        if (videoView != null) {
            return true
        }
        videoView = VideoView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        rootContainer.addView(videoView)
        backgroundView = ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }
        rootContainer.addView(backgroundView)
        Logger3.log.i(TAG, "[launchVideo] add video view to layout")
        return false
    }

    private fun playPromotionalVideo() {
        Logger3.log.i(TAG, "[launchVideo]  init video view $assetsVideo")

        // The !! relies on onCreateView having called ensureVideoView before onViewCreated runs
        // this.
        videoView!!.apply {
            playMedia(MediaUri.ofAsset(assetsVideo))
            setSingleMediaLoop(true)
            setMute(true)
            setScaleType(1)
            // On a playback error, the still image is shown again over the video and playback is
            // stopped. The failure is logged and reported with the asset name.
            setErrorCallback { e ->
                Logger3.log.e(TAG, "playPromotionalVideo: ", e)
                showDefaultVideoFrame(true)
                Logger3.reporter.report(
                    "playPromotionalVideo failed." + e.message,
                    e,
                    "uri=$assetsVideo"
                )
                videoView?.stopPlayback("error${e.message}")
            }
            setFirstFrameRenderCallback {
                //First frame is ready, hide the background view.
                Logger3.log.d(TAG, "on first frame render, hide background")
                showDefaultVideoFrame(false)
            }
            release()
        }
    }

    /**
     * Passing false removes the current loadingView but keeps the field. Each true call builds a
     * new ComposeView, full width at the bottom centre, and adds it with index -1, which appends
     * it above the video and image.
     */
    public fun showPromotionalLoadingProgress(isShow: Boolean = true) {
        Logger3.log.d(TAG, "showPromotionalLoadingProgress $isShow")
        if (!isShow) {
            loadingView?.let {
                rootContainer.removeView(it)
            }
            return
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        loadingView = ComposeView(requireContext()).apply {
            setContent {
                LaunchVideoLoading(onAnimationEnd = { onLoadingFinished?.invoke() })
            }
        }
        loadingView?.let {
            rootContainer.addView(it, -1, layoutParams)
        }
    }
}
