package com.misadex.download.data

import androidx.annotation.Keep
import app.util.Md5Utils
import download.DownloadListener
import kotlin.jvm.Transient
import kotlin.math.max
import kotlin.math.min

/**
 * 下载参数
 *@param[url] 下载地址
 *@param[savePath] 保存路径
 *@param[md5] md5
 *@param[chunkCount] 分片数
 *@param[retryCount] 重试次数
 *@param[onlyWifi] 只在 WiFi 下下载
 *@param[progressCallbackInterval] 进度回调间隔 单位秒
 */
@Keep
class DownloadRequest(

    /**
     * 下载地址
     */
    val url: String,
    /**
     * 保存路径
     */
    val savePath: String,

    /**
     * 文件MD5
     */
    val md5: String = "",

    /**
     * 分片数
     */
    val chunkCount: Int? = null,

    /**
     * 重试次数
     */
    val retryCount: Int? = null,

    /**
     * 只在 WiFi 下下载
     */
    val onlyWifi: Boolean? = null,

    /**
     * 进度回调间隔 单位秒
     */
    var progressCallbackInterval: Double? = null,

    /**
     * 速度计算间隔
     * 单位毫秒
     */
    val speedCalculationInterval: Long? = null,

    /**
     * 下载状态监听
     */
    @Transient
    var downloadListener: DownloadListener? = null,

    ) {

    /**
     * Despite the name, the interval only grows, to at least maxInterval. For example, 0.5 with
     * 2.0 becomes 2.0, 5.0 stays 5.0, and null becomes 2.0.
     */
    fun changeCallbackInterval(maxInterval: Double) {
        progressCallbackInterval?.run {
            progressCallbackInterval = max(this, maxInterval)
        } ?: run {
            progressCallbackInterval = maxInterval
        }
    }

    /**
     * Only url and savePath feed the id, so requests that differ only in md5 or other options get
     * the same id.
     */
    val id: String = Md5Utils.md5Hex("${url}_${savePath}")

    // ChunkCount calculator
    companion object {
        private const val MB = 1024 * 1024
        // 30 * 1048576 = 31457280 bytes, which fits in Int.
        private const val CHUNK_SIZE = 30 * MB // 每个分片大小
        // Long division floors the result before adding 1. For example, 0 gives 1, 45 MB gives 2,
        // and 200 MB gives 7, which is capped to 5. Negative sizes also give 1.
        fun calculateChunkCount(size: Long): Int {
            // size 小于  CHUNK_SIZE 取 1
            // size 不小于  CHUNK_SIZE 小于 2 * CHUNK_SIZE 取 2
            // size 不小于  2 * CHUNK_SIZE 小于 3 * CHUNK_SIZE 取 3
            // size 不小于  3 * CHUNK_SIZE 小于 4 * CHUNK_SIZE 取 4
            // size 不小于  4 * CHUNK_SIZE 取 5
            return min((size / (CHUNK_SIZE)).toInt() + 1, 5)
        }
    }
}
