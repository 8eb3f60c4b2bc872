package com.wx.desktop.core.exception

import java.io.IOException

/**
 * 网络异常
 */
class NetworkErr (message: String, cause: Throwable? = null)
    : IOException(message, cause)
