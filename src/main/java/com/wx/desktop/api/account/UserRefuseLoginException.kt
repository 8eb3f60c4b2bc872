/*
 * Login failure that always carries the fixed code 10030 with the given message.
 */
package com.wx.desktop.api.account

import com.wx.desktop.core.exception.CodedException

class UserRefuseLoginException(msg: String) : CodedException(10030, msg) {
}
