package com.wx.desktop.third.account.ipc

import com.google.gson.Gson
import com.wx.desktop.api.account.AccountResponse
import ipc.ApiResult

internal class IpcGetSignInAccountWithCacheReply(private val requestId: String) : (AccountResponse) -> ApiResult {
    override fun invoke(accountInfo: AccountResponse): ApiResult {
        // A new Gson is built per call; the output matches IpcGetSignInAccountReply for equal input.
        return ApiResult(requestId, Gson().toJson(accountInfo))
    }
}
