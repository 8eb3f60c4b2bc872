package com.wx.desktop.core.httpapi.response

import com.google.gson.annotations.SerializedName

/**
 * 热更补丁信息
 */
data class HotfixPatchInfo(
    /**
     * 更新脚本的 URL
     */
    @SerializedName("downUrl") val scriptUrl: String,

    @SerializedName("checkCode") val md5: String,

    /**
     * 服务器上最新的脚本版本
     */
    @SerializedName("newVersion") val scriptVersion: Long,

    /**
     * 是否强更
     */
    @SerializedName("isForce") val forceUpdate: Boolean,

    val size: Int
)
