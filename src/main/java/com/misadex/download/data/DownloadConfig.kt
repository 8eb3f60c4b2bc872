package com.misadex.download.data

import com.wx.desktop.core.util.ContextUtil
import java.io.File

/**
 * 全局下载配置（可选）。
 *
 * @param maxDownloadTaskLimit 最大下载任务数 默认5 区间为[0-10]
 * @param chunkCacheDir 分片缓存目录
 * @param chunkCount 分片数 必须大于0
 * @param retryCount 重试次数，默认1
 * @param onlyWifi 只在 WiFi 下载，默认关闭
 * @param progressCallbackInterval 期望的进度回调间隔（秒），区间为 [0.01-100]
 * @param speedCalculationInterval 速度计算间隔，默认每秒计算一次 单位为毫秒 必须大于0
 */
data class DownloadConfig(
    val maxDownloadTaskLimit: Int = 5,
    var chunkCacheDir: File? = ContextUtil.getContext().getExternalFilesDir(null)?.let {
        /**
         * The default is null when getExternalFilesDir returns null, for example when external
         * storage is unavailable.
         */
        File(
            it, "DownloadCache"
        )
    },
    val chunkCount: Int = 1,
    val retryCount: Int = 1,
    val onlyWifi: Boolean = false,
    val progressCallbackInterval: Double = 1.0,  // 进度回调间隔，单位秒
    val speedCalculationInterval: Long = 1000  // 速度计算间隔，单位毫秒
) {
    // The checks also run on copy(), and any violation throws IllegalArgumentException. A
    // maxDownloadTaskLimit and a retryCount of 0 both pass.
    init {
        require(maxDownloadTaskLimit in 0..10) { "maxDownloadTaskLimit must be between 0 and 10 inclusive" }
        require(chunkCount > 0) { "chunkCount must be greater than 0" }
        require(retryCount >= 0) { "retryCount must be greater than or equal to 0" }
        require(progressCallbackInterval in 0.01..100.0) { "progressCallbackInterval must be between 0.01 and 100" }
        require(speedCalculationInterval > 0) { "speedCalculationInterval must be greater than 0" }
    }

}
