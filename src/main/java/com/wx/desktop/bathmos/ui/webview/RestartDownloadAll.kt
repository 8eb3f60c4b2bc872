package com.wx.desktop.bathmos.ui.webview

import com.misadex.download.IDownloadApi

internal suspend fun BathMosWebInterface.restartDownloadAll() {
    val downloadApi = IDownloadApi.getInstance()
    // Pauses every download at once rather than a single task.
    downloadApi.pauseAll()
}
