/*
 * Base for exceptions that carry a numeric code; subclasses fix the code, and both code and
 * message are marked Sensitive.
 */
package com.wx.desktop.core.exception

import meta.Sensitive

/**
 * 携带错误码的异常基类
 */
open class CodedException @JvmOverloads constructor(@field:Sensitive val code:Int, @field:Sensitive override val message: String, cause: Throwable?=null)
    : RuntimeException(message, cause) {

    override fun toString(): String {
        return "CodedException(code=$code, $message) super=${super.toString()}"
    }
}
