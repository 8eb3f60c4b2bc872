package com.wx.desktop.core.httpapi.response

import t5.c

/**
 * 热更补丁信息
 */
data class HotfixPatchInfo(
    /**
     * 更新脚本的 URL
     */
    @c("downUrl") val scriptUrl: String,

    @c("checkCode") val md5: String,

    /**
     * 服务器上最新的脚本版本
     */
    @c("newVersion") val scriptVersion: Long,

    /**
     * 是否强更
     */
    @c("isForce") val forceUpdate: Boolean,

    val size: Int
)
