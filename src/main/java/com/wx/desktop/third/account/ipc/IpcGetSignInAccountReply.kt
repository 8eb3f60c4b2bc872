/*
 * Serializes an AccountResponse to JSON with a new Gson on each call and wraps it with the request
 * id in an ApiResult.
 */
package com.wx.desktop.third.account.ipc

import com.google.gson.Gson
import com.wx.desktop.api.account.AccountResponse
import ipc.ApiResult

internal class IpcGetSignInAccountReply(private val requestId: String) : (AccountResponse) -> ApiResult {
    override fun invoke(accountInfo: AccountResponse): ApiResult {
        return ApiResult(requestId, Gson().toJson(accountInfo))
    }
}
