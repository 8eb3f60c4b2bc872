/*
 * Plays a role's preview video full screen on a SurfaceView and returns the user's choice to the
 * caller. Callers build the launch intent with createIntent. onCreate validates its extras,
 * inflates the layout and observes the view model's status LiveData. When the surface exists,
 * surfaceCreated widens and shifts it, then hands the holder to the view model. The PREPARING,
 * PLAYING and PLAY_END statuses then decide which controls show. The close and desktop buttons
 * return RESULT_OK with an IS_TO_DESKTOP flag, and finish releases the player before closing.
 */
package com.wx.desktop.bathmos.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.databinding.ActivityVideoPreviewBinding
import com.wx.desktop.bathmos.logic.vm.VideoPreviewViewModel
import com.wx.desktop.core.base.view.BaseActivity
import app.util.DisplayUtil
import logging.LogUtil

class VideoPreviewActivity : BaseActivity(), SurfaceHolder.Callback {

    private lateinit var binding: ActivityVideoPreviewBinding
    private val viewModel: VideoPreviewViewModel by viewModels()

    /**
     * Only the value 1 switches the end-of-playback layout to showPlayEnd. Any other value shows
     * the normal controls again.
     */
    private var playVideoType: Int = 0
    private var videoFileName: String = ""
    private var roleId: Int = 0
    /**
     * When true, setControlsVisibility leaves the close button and the tip unchanged.
     */
    private var lockscreenEnabled: Boolean = false
    /**
     * Recorded on the first surfaceCreated and reused afterwards. A recreated surface is then
     * sized from the original width, not from the already widened one.
     */
    private var baseSurfaceWidth: Int = 0

    companion object {
        /**
         * These extra keys must match the ones read in onCreate. videoFileNames is stored under
         * VIDEO_FILE_NAME.
         */
        fun createIntent(context: Context, playVideoType:Int, videoFileNames: String, roleId: Int, lockscreenEnabled:Boolean): Intent {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("playVideoType", playVideoType)
            intent.putExtra("VIDEO_FILE_NAME", videoFileNames)
            intent.putExtra("ROLE_ID", roleId)
            intent.putExtra("LOCKSCREEN_ENABLED", lockscreenEnabled)
            return intent
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    /**
     * Returns 0 because onCreate sets the content view itself from the view binding.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * Every exit path goes through here, so the view model's player is released before the
     * activity closes.
     */
    override fun finish() {
        viewModel.releasePlayer()
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val currentIntent = getIntent()
        // Adds the "swl" extra to the activity's own intent before the other extras are read.
        currentIntent.putExtra("swl", "1")
        this.setIntent(currentIntent)

        // 从Intent获取参数
        playVideoType = intent.getIntExtra("playVideoType", 0)
        videoFileName = intent.getStringExtra("VIDEO_FILE_NAME") ?: ""
        roleId = intent.getIntExtra("ROLE_ID", 0)
        lockscreenEnabled = intent.getBooleanExtra("LOCKSCREEN_ENABLED", false)

        // This exit runs before binding is initialized, so nothing on this path may touch binding.
        if (TextUtils.isEmpty(videoFileName) || roleId == 0) {
            LogUtil.logger.e("VideoPreview", "onCreate: invalid param, videoPath=$videoFileName,roleId=$roleId")
            finish()
            return
        }
        window?.let { window ->
            val lp = window.attributes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later, the window may extend into the display cutout along the
                // short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.attributes = lp
        }

        binding = ActivityVideoPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化视图
        setupListeners()

        // 获取播放状态结果
        viewModel.statusLiveData.observe(this) { status ->
            LogUtil.logger.i("VideoPreview", "observe: $status")
            try {
                // getOrThrow rethrows a failed Result into the catch below, which logs the error
                // and closes the activity.
                when (status.getOrThrow()) {
                    VideoPreviewViewModel.PlayerStatus.PREPARING -> {
                        showPreparing()
                    }
                    VideoPreviewViewModel.PlayerStatus.PLAYING -> {
                        onVideoPrepared()
                    }
                    VideoPreviewViewModel.PlayerStatus.PLAY_END -> {
                        onPlayEnd()
                    }
                    else -> {
                        LogUtil.logger.w("VideoPreview", "getPlayerStatus unknown: $status")
                    }
                }
            } catch (e: Throwable) {
                LogUtil.logger.e("VideoPreview", "playerStatus onError", e)
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again each time the window regains focus.
        if(hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView)
        if(windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            LogUtil.logger.w("VideoPreview", "hideSystemUI: windowInsetsController is null")
        }
    }

    private fun setupListeners() {
        binding.surfaceView.holder.addCallback(this)
        // Set up button click listeners
        binding.desktopPreviewBtn.setOnClickListener(::onDesktopPreviewClick)
        binding.closePreviewBtn.setOnClickListener(::onNormalPreviewClick)
        binding.replayBtn.setOnClickListener(::onActionClick)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        LogUtil.logger.i("VideoPreview", "surfaceCreated: ")
        // Only the first callback captures the width. Later callbacks would otherwise read the
        // width already widened below.
        if (baseSurfaceWidth == 0) {
            baseSurfaceWidth = binding.surfaceView.width
        }
        val videoWidth = baseSurfaceWidth
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val screenHeight = DisplayUtil.getScreenHeight(this)
        // r is the height-to-width ratio of the screen, for example 2400 / 1080 ≈ 2.22.
        val r = screenHeight / (screenWidth * 1.0f)
        var lp = binding.surfaceView.layoutParams as FrameLayout.LayoutParams
        val topMargin = DisplayUtil.dpToPx(this, 40.0f)
        // With 40dp equal to 120px and r ≈ 2.22, expandSize = (120 × 2.22 × 1.1).toInt() = 293.
        val expandSize = (topMargin * r * 1.1f).toInt()
        lp.width = videoWidth+expandSize
        // The negative left margin of half the extra width (-146 in the example) centers the
        // widened surface. The negative top margin pulls it up by 40dp.
        lp.setMargins(-expandSize / 2, -topMargin, 0, 0)
        binding. surfaceView.layoutParams = lp
        // Runs on every surfaceCreated, after the new layout params are applied.
        viewModel.initPlayerWithSurface(holder, videoFileName, roleId)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        LogUtil.logger.i("VideoPreview", "surfaceDestroyed: ")
    }

    private fun onNormalPreviewClick(v: View) {
        // 正常预览
        val intent = Intent()
        intent.putExtra("IS_TO_DESKTOP", false)
        setResult(RESULT_OK, intent)
        finish()
        // Passing 0, 0 turns off the exit transition animation.
        overridePendingTransition(0, 0)
    }

    private fun onDesktopPreviewClick(v: View) {
        LogUtil.logger.i("VideoPreview", "click desktopPreview")
        val intent = Intent()
        intent.putExtra("IS_TO_DESKTOP", true)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(0, 0)
    }

    private fun showPreparing() {
        // 准备中：显示加载，隐藏控件
        binding.loadingProgress.visibility = View.VISIBLE
        setControlsVisibility(View.GONE)
    }


    private fun onPlayEnd() {
        LogUtil.logger.i("VideoPreview", "onPlayEnd() called")
        // 播放结束
        binding.loadingProgress.visibility = View.GONE

        if (playVideoType == 1) {
            showPlayEnd()
        } else {
            setControlsVisibility(View.VISIBLE)

        }
    }

    private fun onActionClick(v: View) {
        // After the restart, the PLAYING status makes onVideoPrepared hide the controls again.
        viewModel.restartPlay()
    }

    private fun onVideoPrepared() {
        LogUtil.logger.i("VideoPreview", "onVideoPrepared: ")
        binding.loadingProgress.visibility = View.GONE
        setControlsVisibility(View.GONE)
    }

    /**
     * Shows the close button regardless of lockscreenEnabled, unlike setControlsVisibility. It
     * also restyles that button with white text and a rounded background.
     */
    private fun showPlayEnd() {
        binding.desktopPreviewBtn.visibility = View.GONE
        binding.replayBtn.visibility = View.VISIBLE
        binding.closePreviewBtn.setTextColor(resources.getColor(R.color.white, null))
        binding.closePreviewBtn.setBackgroundResource(R.drawable.bg_traswhite_round_btn)
        binding.closePreviewBtn.visibility = View.VISIBLE
    }

    /**
     * The desktop and replay buttons always follow the given visibility. The close button and tip
     * change only when the lock screen is off.
     */
    private fun setControlsVisibility(visibility: Int) {
        binding.desktopPreviewBtn.visibility = visibility
        //如果锁屏开启，不显示关闭和提示
        if (!lockscreenEnabled) {
            binding.closePreviewBtn.visibility = visibility
            binding.desktopPreviewTip.visibility = visibility
        }
        binding.replayBtn.visibility = visibility
    }

}
