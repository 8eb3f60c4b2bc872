package com.wx.desktop.bathmos.ui.webview

import com.misadex.download.IDownloadApi

internal suspend fun BathMosWebInterface.restartDownloadAllTask() {
    val downloadApi = IDownloadApi.getInstance()
    // Restarts every failed download at once rather than a single task.
    downloadApi.restartFailureTasks()
}
