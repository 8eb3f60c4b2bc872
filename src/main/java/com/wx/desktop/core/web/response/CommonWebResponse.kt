/*
 * Wraps a code, a message and an optional payload for the H5 page; success() fills code 0 and
 * message "success".
 */
package com.wx.desktop.core.web.response

import androidx.annotation.Keep

/**
 * 返回给H5页面的通用结果: code 为0表示成功
 */
@Keep
data class CommonWebResponse<T>(val code: Int, val msg: String, val data: T?) {
    companion object {
        /**
         * JvmStatic lets Java callers write CommonWebResponse.success(data) without going through
         * Companion.
         */
        @JvmStatic
        fun <T> success(data: T): CommonWebResponse<T> = CommonWebResponse(0, "success", data)
    }
}
