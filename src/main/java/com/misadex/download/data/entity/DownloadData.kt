package com.misadex.download.data.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 下载数据实体类，用于存储下载相关信息。
 * @property id 下载任务的唯一标识符。
 * @property url 下载文件的 URL 地址。
 * @property savePath 下载文件的保存路径。
 * @property md5 下载文件的 MD5 校验值。
 * @property status 下载任务的状态。
 * @property chunkCount 下载任务的分块数量。
 * @property retryCount 下载任务的重试次数。
 * @property onlyWifi 是否仅在 Wi-Fi 环境下下载。
 * @property progressCallbackInterval 下载进度回调的时间间隔。
 * @property speedCalculationInterval 下载速度计算的时间间隔。
 */
@Keep
@Entity(tableName = "download_data")
data class DownloadData(

    @ColumnInfo(name = "id")
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "url")
    val url: String,

    @ColumnInfo(name = "save_path")
    val savePath: String,

    @ColumnInfo(name = "md5")
    val md5: String,

    @Volatile
    @ColumnInfo(name = "status")
    var status: Int,

    @ColumnInfo(name = "chunk_count")
    val chunkCount: Int,

    @ColumnInfo(name = "retry_count")
    val retryCount: Int,

    @ColumnInfo(name = "only_wifi")
    val onlyWifi: Boolean,

    @ColumnInfo(name = "progress_callback_interval")
    val progressCallbackInterval: Double,

    @ColumnInfo(name = "speed_calculation_interval")
    val speedCalculationInterval: Long
)
