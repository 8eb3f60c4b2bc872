package com.wx.desktop.core.exception

/**
 * 服务器缺失数据
 */
class DataNotFoundException @JvmOverloads constructor(message: String, cause: Throwable? = null)
    : CodedException(30005, message, cause)
