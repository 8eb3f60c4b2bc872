package com.wx.desktop.core.exception

/**
 * 客户端异常, 客户端代码错误, 编译异常等
 */
class AppInternalErr @JvmOverloads constructor(message: String, cause: Throwable? = null)
    : CodedException(30007, message, cause)
