/*
 * Reports a role's update download to H5 on one callback as "progress,roleID", with errors sent as
 * negative codes; success is only logged.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.common.resupdate.DownloadUpdateResData
import download.DownloadListener
import logging.Logger3
import java.lang.ref.WeakReference

/**
 * 角色更新资源下载回调。
 *
 * 下载进度和错误通过 data.cbProgress 上报给 H5。
 */
internal class DownloadUpdateResCallback(
        private val data: DownloadUpdateResData,
        private val jsApiRef: WeakReference<JsBridge>,
    ) : DownloadListener {
    override fun onProgress(downloadId: String, progress: Double, size: Long) {
        // An empty callback name disables reporting.
        if (data.cbProgress.isNotEmpty()) {
            // Progress is rounded, so 42.6 for role 7 is sent as "43,7".
            jsApiRef.get()?.callJS(data.cbProgress, "${Math.round(progress)},${data.roleID}")
        }
    }

    override fun onError(downloadId: String, errorMessage: String, code: Int) {
        if (data.cbProgress.isNotEmpty()) {
            // Error code 404 for role 7 yields "-404,7", so H5 tells errors apart by the leading
            // minus sign.
            jsApiRef.get()?.callJS(data.cbProgress, "-$code,${data.roleID}")
        }
    }

    override fun onSuccess(downloadId: String) {
        Logger3.i("webinterface", "downloadUpdateRes success id=$downloadId")
    }
}
