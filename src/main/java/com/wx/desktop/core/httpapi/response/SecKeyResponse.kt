package com.wx.desktop.core.httpapi.response

/**
 * 壁纸视频的解密密钥与向量
 */
data class SecKeyResponse(
    val secKey: String?,
    val iv: String?
)
