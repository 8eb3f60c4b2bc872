package com.wx.desktop.bathmos.ui.webview

import android.content.Context
import desktop.api.DesktopApiAdapter

/**
 * 调用私有接口应用来电设置，返回是否成功。
 */
internal suspend fun applyPhoneCallSuccess(
    privateApiModule: DesktopApiAdapter,
    context: Context,
    roleId: String,
    resName: String,
    videoFilePath: String,
    imageFilePath: String?,
    silently: Boolean
): Boolean = privateApiModule.createShortcut(
    context, roleId, resName, videoFilePath, imageFilePath, silently
)
