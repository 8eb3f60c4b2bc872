package com.wx.desktop.core.exception

/**
 * 服务器内部错误
 */
class ServerInternalException(code: Int, message: String)
    : CodedException(code, message, null) {

    /**
     * Without a code, the error is reported as 60500.
     */
    constructor(message: String) : this(60500, message)

}
