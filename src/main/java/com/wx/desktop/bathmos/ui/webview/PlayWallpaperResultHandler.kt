/*
 * Turns the video preview's ActivityResult into a callback. JS is notified first, whatever the
 * outcome. Only an OK result carrying IS_TO_DESKTOP true sends the app to the home screen and
 * previews the wallpaper for the given role and scene.
 */
package com.wx.desktop.bathmos.ui.webview

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import logging.Logger
import util.DesktopUtil

/**
 * 处理壁纸视频预览页的返回结果，需要回到桌面时预览壁纸。
 */
fun BathMosWebInterface.playWallpaperResultHandler(
    cbJsMethod: String,
    hostActivity: FragmentActivity,
    roleId: Int,
    sceneId: Int
): (ActivityResult)->Unit {
    return label@{
        jsApi.callJS(cbJsMethod)
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            if (data != null && data.getBooleanExtra("IS_TO_DESKTOP", false)) {
                Logger.instance.i("webinterface", "VideoPreview:onActivityResult: isBackToDesktop")
                DesktopUtil.backToDesktop(hostActivity)
                this@playWallpaperResultHandler.getWallpaperApi().previewWallpaper(hostActivity, roleId, sceneId, 7)
            }
        }
    }
}
