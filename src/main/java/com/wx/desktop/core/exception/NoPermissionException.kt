package com.wx.desktop.core.exception

/**
 * 服务器权限不足或其他原因拒绝访问
 */
class NoPermissionException @JvmOverloads constructor(message: String, cause: Throwable? = null)
    : CodedException(30008, message, cause)
