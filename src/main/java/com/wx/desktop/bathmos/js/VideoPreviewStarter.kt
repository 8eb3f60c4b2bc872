/*
 * Once the lock-screen state is known, starts the video preview activity through the web
 * interface's fragment and watches its result. The page function named by cbJsMethod is called for
 * each result. If the preview returns OK with IS_TO_DESKTOP set, the app goes to the home screen
 * and then previews the wallpaper for this role and scene.
 */
package com.wx.desktop.bathmos.js

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.wx.desktop.bathmos.ui.VideoPreviewActivity
import g1.DesktopUtils
import kotlin.jvm.internal.Ref
import logging.Logger

/**
 * playVideoType is a shared Ref.IntRef, so its value is read when invoke runs, not when the
 * starter is built.
 */
class VideoPreviewStarter(
    private val activity: FragmentActivity,
    private val playVideoType: Ref.IntRef,
    private val videoPath: String,
    private val roleID: Int,
    private val webInterface: BathMosWebInterface,
    private val cbJsMethod: String,
    private val sceneID: Int,
) : (Boolean) -> Unit {
    override fun invoke(lockscreenEnabled: Boolean) {
        Logger.i("webinterface", "playWallpaperVideo success: $lockscreenEnabled")
        VideoPreviewActivity.newIntent(
            activity, playVideoType.element, videoPath, roleID, lockscreenEnabled
        ).also { intent ->
            webInterface.fragment.launch(intent).observe(activity) { result ->
                webInterface.jsApi.callJs(cbJsMethod)
                if (result.resultCode == Activity.RESULT_OK) {
                    // A missing result intent or a missing extra counts as false.
                    val isToDesktop =
                        result.data?.getBooleanExtra("IS_TO_DESKTOP", false)
                            ?: false
                    if (isToDesktop) {
                        Logger.i("webinterface", "VideoPreview:onActivityResult: isBackToDesktop")
                        DesktopUtils.backToDesktop(activity)
                        // The wallpaper preview is requested only after backToDesktop has been
                        // called.
                        webInterface.getWallpaperApi()
                            .previewWallpaper(activity, roleID, sceneID, 7)
                    }
                }
            }
        }
    }
}
