/*
 * Resumes all downloads through the shared IDownloadApi instance.
 */
package com.wx.desktop.bathmos.ui.webview

import com.misadex.download.IDownloadApi

internal suspend fun BathMosWebInterface.reloadWebViewTask() {
    val downloadApi = IDownloadApi.getInstance()
    downloadApi.resumeAll()
}
