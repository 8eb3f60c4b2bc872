package com.misadex.download.data

/**
 * Error codes a download reports to its DownloadListener.onError.
 */
enum class DownloadError(val code: Int) {
    /** 网络连接错误 */
    NETWORK_ERROR(1),

    /** 网络超时 */
    TIMEOUT_ERROR(2),

    /** 服务器错误（取文件大小失败等） */
    SERVER_ERROR(3),

    /** 存储空间不足 */
    STORAGE_ERROR(4),

    /** 文件错误（合并、大小或 MD5 校验失败） */
    FILE_ERROR(5),

    /** 其他错误（含取消） */
    UNKNOWN_ERROR(6)
}
