/*
 * Pairs the stored request id with the returned JSON string in an ApiResult.
 */
package com.wx.desktop.third.account.ipc

import ipc.ApiResult

internal class IpcGetAccountWithCacheAndLoginReply(private val requestId : String) : (String) -> ApiResult {
    override fun invoke(jsonString: String): ApiResult {
        return ApiResult(requestId, jsonString)
    }
}
