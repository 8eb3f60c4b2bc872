package com.wx.desktop.core.exception

/**
 * 拦截非法请求, 上游参数检查错误
 */
class IllgalStateErr @JvmOverloads constructor(message: String, cause: Throwable?= null)
    : CodedException(10009, message, cause)
