/*
 * Wraps a result JSON string with the stored request id into an ApiResult.
 */
package com.wx.desktop.third.account.ipc

import ipc.ApiResult

internal class IpcGetAccountAndLoginReply(private val requestId : String) : (String) -> ApiResult {
    override fun invoke(jsonString: String): ApiResult {
        return ApiResult(requestId, jsonString)
    }
}
