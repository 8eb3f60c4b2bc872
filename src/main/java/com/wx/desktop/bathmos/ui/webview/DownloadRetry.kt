package com.wx.desktop.bathmos.ui.webview

import com.misadex.download.IDownloadApi
import com.wx.desktop.common.resupdate.RoleResManager
import logging.Logger3

/**
 * 根据一个roleID，获取它下面的所有下载任务id，逐个交给下载接口处理；单个失败只记录日志
 */
internal suspend fun downloadRetryTask(roleID: Int) {
    RoleResManager.getDownloadIds(roleID).forEach {
        try {
            // A failed restart is logged and the remaining ids are still processed.
            IDownloadApi.getInstance().restartTask(it)
        } catch (e: Exception) {
            Logger3.w("webinterface", "h5 called downloadRetry error: ${e.message}")
        }
    }
}
