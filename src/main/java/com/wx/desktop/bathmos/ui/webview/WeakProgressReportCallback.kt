/*
 * Reports one role's download to H5 as "progress,roleId" through a weakly held bridge; errors go
 * out as negative codes and success is only logged.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import download.DownloadListener
import logging.Logger3
import java.lang.ref.WeakReference

/**
 * 进度上报回调，持有 JsBridge 弱引用，参数格式为 "progress,roleId"。
 *
 * @param cbProgress JS进度上报方法
 * @param jsApiRef JsBridge 弱引用
 * @param roleId 当前下载角色 ID，回调时拼入参数
 */
internal class WeakProgressReportCallback(
    private val cbProgress: String,
    private val jsApiRef: WeakReference<JsBridge>,
    private val roleId: Int,
) : DownloadListener {

    override fun onProgress(downloadId: String, progress: Double, size: Long) {
        // An empty callback name disables reporting.
        if (cbProgress.isNotEmpty()) {
            // Progress is sent unrounded, so 42.5 for role 3 becomes "42.5,3".
            jsApiRef.get()?.callJS(cbProgress, "$progress,$roleId")
        }
    }

    override fun onError(downloadId: String, errorMessage: String, code: Int) {
        if (cbProgress.isNotEmpty()) {
            // Error code 500 for role 3 yields "-500,3".
            jsApiRef.get()?.callJS(cbProgress, "-$code,$roleId")
        }
    }

    override fun onSuccess(downloadId: String) {
        Logger3.i("webinterface", "downloadRes success id=$downloadId")
    }
}
