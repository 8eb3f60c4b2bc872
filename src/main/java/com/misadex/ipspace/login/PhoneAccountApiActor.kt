/*
 * Serves numbered cross-process account requests by forwarding them to an AccountProvider and
 * wrapping each reply as an ApiResult tagged with the request id. handleAsync maps each action
 * code to one ipc method. Each ipc method starts from the accountProvider Single, which fails
 * unless the provider reports type "PHONE", then flatMaps into one provider call and maps the
 * answer to a string. The provider is resolved lazily once and shared by every request.
 */
package com.misadex.ipspace.login

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.Gson

import com.wx.desktop.api.account.AccountProvider

import e7.ApiResult

import io.reactivex.Single

import org.json.JSONObject

import t8.ApiActor
import t8.ApiHandler

/**
 * 处理手机端账号管理相关的服务调用
 */
@StabilityInferred(parameters = 0)
class PhoneAccountApiActor(private val context: Context): ApiHandler, ApiActor() {

    /**
     * Resolved only on first access and then reused, while the "PHONE" check below repeats on
     * every request.
     */
    private val phoneAccountProvider: AccountProvider by lazy {
        AccountProvider.FACTORY.resolve()
    }

    /**
     * The account type is re-checked on every access, so a non-"PHONE" provider comes back as an
     * errored Single that each ipc call passes on.
     */
    private val accountProvider: Single<AccountProvider>
        get() {
            val accountType = phoneAccountProvider.getAccountType()
            return if (accountType != "PHONE") {
                return Single.error(
                    IllegalStateException(
                        "错误：当前配置的账号不是手机账号模块。" +
                                "请查看配置AccountProvider接口的实现类。" +
                                "此类仅为手机账号提供跨进程调用功能。",
                    ),
                )
            } else {
                Single.just(phoneAccountProvider)
            }
        }


    /**
     * Returns a fixed reply string for an action code this actor does not handle.
     */
    override fun onUnknownAction(action: Int, params: String?): String {
        return "no action"
    }

    /**
     * Action codes are negative, and a null params becomes "" for -1, -4 and -8; for example
     * action -1 with null params calls ipcGetAuthCode(requestId, "", true). A code not listed,
     * such as -6, yields an errored Single naming the action and request id.
     */
    override fun handleAsync(requestId: String, action: Int, params: String?): Single<ApiResult> {
        return when (action) {
            -1 -> ipcGetAuthCode(requestId, params ?: "", true)
            -2 -> ipcGetMspProfileAuthCode(requestId, true)
            -3 -> ipcGetMspProfileAuthCode(requestId, false)
            -4 -> ipcGetAuthCode(requestId, params ?: "", false)
            -5 -> ipcGetSignInAccount(requestId)
            -8 -> ipcGetAccountAndLogin(requestId, params ?:"")
            -9 -> ipcLogout(requestId)
            -11 -> ipcRefreshToken(requestId)
            -12 -> ipcDeleteAccount(requestId)
            else -> Single.error(UnsupportedOperationException("unknown action =${action}, requestId=${requestId}"))
        }
    }

    /**
     * The provider's result is sent back as its toString text.
     */
    private fun ipcDeleteAccount(reqId: String): Single<ApiResult> {
        return accountProvider
            .flatMap { it.deleteAccount() }
            .map { ApiResult(reqId, it.toString()) }
    }

    private fun ipcRefreshToken(requestId: String): Single<ApiResult> {
        return accountProvider
            .flatMap { it.refreshToken() }
            .map { ApiResult(requestId, it.toString()) }
    }

    /**
     * logout emits no value, so success is reported as the fixed JSON {"code":0} after the
     * Completable completes, and a failure passes through as an error.
     */
    private fun ipcLogout(requestId: String): Single<ApiResult> {
        return accountProvider
            .flatMapCompletable { it.logout() }
            .toSingleDefault(ApiResult(requestId, "{\"code\":0}"))
    }

    /**
     * The signed-in account is serialized to JSON with a new Gson instance on each call.
     */
    private fun ipcGetSignInAccount(requestId: String): Single<ApiResult> {
        return accountProvider
            .flatMap { it.getSignInAccount() }
            .map { ApiResult(requestId, Gson().toJson(it)) }
    }

    private fun ipcGetAccountAndLogin(
        requestId: String,
        jsonData: String,
    ): Single<ApiResult> {
        return accountProvider
            .flatMap {
                // Parsing runs inside flatMap, so malformed JSON or a missing "referrer" or
                // "silently" key becomes an error of the returned Single instead of being thrown
                // by this method.
                val json = JSONObject(jsonData)
                val referrer = json.getString("referrer")
                val silently = json.getBoolean("silently")
                it.getAccountAndLogin(referrer, silently)
            }
            .map { ApiResult(requestId, it) }
    }

    /**
     * jsonData is forwarded unparsed; action -1 calls this with true and -4 with false.
     */
    private fun ipcGetAuthCode(requestId: String, jsonData: String, userCachedAccount: Boolean): Single<ApiResult> {
        return accountProvider
            .flatMap { it.getAuthCode(jsonData, userCachedAccount) }
            .map { ApiResult(requestId, it) }
    }

    private fun ipcGetMspProfileAuthCode(
        reqId: String,
        showPopup: Boolean,
    ): Single<ApiResult> {
        // Action -2 passes showPopup true and -3 passes false.
        return accountProvider
            .flatMap { it.getMspProfileAuthCode(showPopup) }
            .map { ApiResult(reqId, it) }
    }

}
