/*
 * Reports download state to H5 through the interface's JS bridge as a bare number: rounded
 * progress, a negative error code, or 100 on success.
 */
package com.wx.desktop.bathmos.ui.webview

import download.DownloadListener
import app.util.StringUtil

/**
 * 进度上报回调。
 * 通过 [BathMosWebInterface] 的 JS 接口上报进度。
 *
 * @param cbProgress JS进度上报方法
 * @param bmwi BathMosWebInterface 实例，用于获取 JS 接口
 */
internal class ProgressReportCallback(
    private val cbProgress: String,
    private val bmwi: BathMosWebInterface,
) : DownloadListener {

    override fun onProgress(downloadId: String, progress: Double, size: Long) {
        // An empty callback name skips every report.
        if (!StringUtil.isEmpty(cbProgress)) {
            // Math.round on a Double gives a Long, so 99.5 is sent as "100".
            bmwi.jsApi.callJS(cbProgress, Math.round(progress).toString())
        }
    }

    override fun onError(downloadId: String, errorMessage: String, code: Int) {
        if (!StringUtil.isEmpty(cbProgress)) {
            bmwi.jsApi.callJS(cbProgress, "-$code")
        }
    }

    override fun onSuccess(downloadId: String) {
        if (!StringUtil.isEmpty(cbProgress)) {
            // 100 is sent on success even if the last reported progress was lower.
            bmwi.jsApi.callJS(cbProgress, "100")
        }
    }
}
