/*
 * Routes numbered actions from another process to the phone account API and returns each result as
 * an IpcMessage tagged with the caller's request id. handleAsync maps each action code to a
 * private helper. Every helper first goes through getPhoneAccountSingle, which fails unless the
 * configured account module reports accountId "PHONE", then flatMaps into one AccountApi call and
 * wraps its result. Unknown codes produce an UnsupportedOperationException error. The synchronous
 * handleAction path does no work.
 */
package com.misadex.ipspace.login.logic.ipc

import android.content.Context
import app.account.AccountApi
import app.ipc.IpcMessage
import com.misadex.ipspace.ipc.BaseActor
import com.google.gson.Gson
import io.reactivex.Single
import org.json.JSONObject

/**
 * 手机账号模块的跨进程调用实现类，仅为手机账号提供跨进程调用功能。
 *
 * @param context 应用上下文
 */
class PhoneAccountApiActor(private val context: Context) : BaseActor() {

    /**
     * Lazy, so AccountApi.get() runs on the first request rather than at construction, and that
     * one instance serves all later requests.
     */
    private val phoneAccountApi by lazy { AccountApi.get() }

    override fun handleAsync(
        requestId: String,
        action: Int,
        jsonData: String?
    ): Single<IpcMessage> = when (action) {
        -1 -> {
            // Actions -1 and -4 differ only in userCachedAccount; a null jsonData is passed on as
            // an empty string.
            ipcGetAuthCode(requestId, jsonData ?: "", userCachedAccount = true)
        }

        -4 -> {
            ipcGetAuthCode(requestId, jsonData ?: "", userCachedAccount = false)
        }

        -2 -> {
            // Actions -2 and -3 make the same call and differ only in showPopup.
            ipcGetMspProfileAuthCode(requestId, showPopup = true)
        }

        -3 -> {
            ipcGetMspProfileAuthCode(requestId, showPopup = false)
        }

        /**
         * 获取登录账号
         * @param jsonData JSON 格式的登录参数，包含字段 referrer、silently、params
         * @return IpcMessage 包含登录结果字符串
         */
        -8 -> {
            ipcGetAccountAndLogin(requestId, jsonData ?: "")
        }
        /**
         * 获取已登录的账号信息
         * @return IpcMessage 包含账号信息的 JSON 字符串
         */
        -5 -> {
            ipcGetSignInAccount(requestId)
        }

        -9 -> {
            ipcLogout(requestId)
        }

        -11 -> {
            ipcRefreshToken(requestId)
        }

        -12 -> {
            ipcDeleteAccount(requestId)
        }

        else -> {
            Single.error(UnsupportedOperationException("unknown action =$action, requestId=$requestId"))
        }
    }

    private fun getPhoneAccountSingle(): Single<AccountApi> {
        // Checked on every request, and reported as a failed Single rather than a thrown
        // exception, so the caller receives it through onError.
        if (phoneAccountApi.accountId != "PHONE") {
            return Single.error(IllegalStateException(
                "错误：当前配置的账号不是手机账号模块。" +
                        "请查看配置AccountProvider接口的实现类。" +
                        "此类仅为手机账号提供跨进程调用功能。"
            ))
        }
        return Single.just(phoneAccountApi)
    }

    private fun ipcGetAuthCode(
        requestId: String,
        jsonData: String,
        userCachedAccount: Boolean
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { it.getLoginToken(jsonData, userCachedAccount) }
            .map { authCode -> IpcMessage(requestId, authCode) }
    }

    private fun ipcGetMspProfileAuthCode(
        reqId: String,
        showPopup: Boolean
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { accountApi -> accountApi.getUserToken(showPopup) }
            .map { authCode -> IpcMessage(reqId, authCode) }
    }

    private fun ipcGetSignInAccount(
        requestId: String
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { accountApi -> accountApi.getSignInAccount() }
            .map { signInAccount -> IpcMessage(requestId, Gson().toJson(signInAccount)) }
    }

    private fun ipcLogout(
        requestId: String
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { accountApi -> accountApi.logout() }
            .map { ret -> IpcMessage(requestId, ret.toString()) }
    }

    private fun ipcRefreshToken(
        requestId: String
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { accountApi -> accountApi.refreshToken() }
            .map { ret -> IpcMessage(requestId, ret.toString()) }
    }

    private fun ipcDeleteAccount(
        reqId: String
    ): Single<IpcMessage> {
        return getPhoneAccountSingle()
            .flatMap { accountApi -> accountApi.deleteAccount() }
            .map { ret -> IpcMessage(reqId, ret.toString()) }
    }

    private fun ipcGetAccountAndLogin(
        requestId: String,
        jsonData: String
    ): Single<IpcMessage> {
        // Parsing happens inside flatMap, so an empty or malformed jsonData, or a missing
        // referrer, silently or params field, throws JSONException inside the operator and reaches
        // the caller as an error Single.
        return getPhoneAccountSingle()
            .flatMap { accountApi ->
                val jsonObject = JSONObject(jsonData)
                val referrer = jsonObject.getString("referrer")
                val silently = jsonObject.getBoolean("silently")
                val params = jsonObject.getString("params")
                accountApi.getAccountAndLogin(referrer, silently, params)
            }.map { ret -> IpcMessage(requestId, ret) }
    }

    override fun handleAction(action: Int, jsonData: String?): String {
        // Returns the same fixed string for any action, because requests are served only through
        // handleAsync.
        return "no action"
    }
}
