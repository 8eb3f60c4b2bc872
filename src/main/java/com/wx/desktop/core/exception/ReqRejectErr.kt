package com.wx.desktop.core.exception

/**
 * 服务器拒绝请求
 */
class ReqRejectErr @JvmOverloads constructor(code: Int, message: String, cause:Throwable? =  null)
    : CodedException(code, message, cause)
