/*
 * Builds the success callback for a wallpaper video request. It opens the video preview activity
 * and observes the returned LiveData with playWallpaperResultHandler, so the preview's result
 * reaches JS.
 */
package com.wx.desktop.bathmos.ui.webview

import androidx.fragment.app.FragmentActivity
import com.wx.desktop.bathmos.ui.VideoPreviewActivity
import kotlin.jvm.internal.Ref
import logging.Logger

fun BathMosWebInterface.playVideoSuccessHandler(
    hostActivity: FragmentActivity,
    playVideoType: Ref.IntRef,
    videoPath: String,
    roleId: Int,
    cbJsMethod: String,
    sceneId: Int
): (Boolean)->Unit = label@{
    Logger.instance.i("webinterface", "playWallpaperVideo success: $it")
    // playVideoType is a Ref, so its element is read when the callback fires, not when the
    // callback is built. The Boolean result is passed through as the last argument.
    val intent = VideoPreviewActivity.createIntent(
        hostActivity,
        playVideoType.element,
        videoPath,
        roleId,
        it
    )
    // video preview
    val videoPreviewLiveData = fragment.launchActivity(intent)
    videoPreviewLiveData.observe(
        hostActivity,
        ObserverFunctionWrapper(playWallpaperResultHandler(cbJsMethod, hostActivity, roleId, sceneId))
    )
}
