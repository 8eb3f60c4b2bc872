package com.wx.desktop.core.exception

/**
 * 用户主动取消操作
 */
class UserCancelException(message: String)
    : CodedException(10030, message, null)
