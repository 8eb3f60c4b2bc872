/*
 * Forwards download progress and errors to the JS callback named by cbProgress, with extra
 * appended to each message. Success is only logged. The bridge is held weakly, so callbacks are
 * dropped once it has been collected.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import download.DownloadListener
import java.lang.ref.WeakReference
import logging.Logger

/**
 * downloadUpdateResList 使用的下载监听器。
 * 将下载进度回调给 js。
 */
class DownloadProgressListener(
    private val cbProgress: String,
    private val jsBridgeRef: WeakReference<JsBridge?>,
    private val extra: Int,
): DownloadListener {
    /**
     * Sends "progress,extra". For example, progress 42.5 with extra 3 gives "42.5,3". An empty
     * cbProgress or a cleared bridge skips the call.
     */
    override fun onProgress(downloadId: String, progress: Double, size: Long) {
        if (cbProgress.isNotEmpty()) {
            jsBridgeRef.get()?.callJS(cbProgress, "${progress},${extra}")
        }
    }

    override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
        // 返回 -<errorCode>,<extra> 格式。
        if (cbProgress.isNotEmpty()) {
            jsBridgeRef.get()?.callJS(cbProgress, "-${errorCode},$extra")
        }
    }

    override fun onSuccess(downloadId: String) {
        Logger.instance.i("webinterface", "downloadUpdateResList success id=$downloadId")
    }
}
