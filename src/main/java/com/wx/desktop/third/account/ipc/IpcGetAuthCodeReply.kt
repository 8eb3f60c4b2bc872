/*
 * Builds an ApiResult from the stored request id and the JSON string.
 */
package com.wx.desktop.third.account.ipc

import ipc.ApiResult

internal class IpcGetAuthCodeReply(private val requestId : String) : (String) -> ApiResult {
    override fun invoke(jsonString: String): ApiResult {
        return ApiResult(requestId, jsonString)
    }
}
