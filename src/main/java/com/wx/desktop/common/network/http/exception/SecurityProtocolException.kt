/*
 * Signals an HTTPS-related failure as an IOException with a message.
 */
package com.wx.desktop.common.network.http.exception

import java.io.IOException

/**
 * https相关异常
 */
class SecurityProtocolException: IOException {

    constructor(msg: String): super(msg)
}
