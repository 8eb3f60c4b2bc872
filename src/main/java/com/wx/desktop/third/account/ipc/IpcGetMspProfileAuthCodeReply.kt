/*
 * Packs a JSON string reply with reqId into an ApiResult.
 */
package com.wx.desktop.third.account.ipc

import ipc.ApiResult

internal class IpcGetMspProfileAuthCodeReply(private val reqId : String) : (String) -> ApiResult {
    override fun invoke(jsonString: String): ApiResult {
        return ApiResult(reqId, jsonString)
    }
}
