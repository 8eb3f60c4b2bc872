package app.account

import android.os.Bundle
import common.ModuleApi
import app.login.LoginState
import app.ipc.IpcHandler
import com.wx.desktop.api.account.AccountResponse
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import java.util.NoSuchElementException

interface AccountApi : ModuleApi {
    val isLoggedIn: Boolean
    val accountId: String
    val channelId: Int
    val isVip: Boolean
    val loginState: LoginState

    /**
     * Both the Single and the token it emits may be null.
     */
    fun getUserToken(force: Boolean): Single<String?>?
    fun refresh()
    fun getLoginToken(loginKey: String, flag: Boolean): Single<String>
    /**
     * The identity parameter may be left out and defaults to null.
     */
    fun getAccountAndLogin(account: String, ticket: Boolean, identity: String? = null): Single<String>
    fun setAutoLogin(flag: Boolean)
    fun getTicket(order: Int): Single<String>
    fun logout()
    fun fetchUserInfo(params: Bundle): Single<UserInfoResponse>
    fun getNickname(accountId: Int): Single<String>
    fun isBound(): Single<Boolean>
    fun isGuest(): Single<Boolean>
    fun refreshSession()
    fun isAuthorized(): Single<Boolean>
    fun clearCache()

    /** The IPC handler that serves this module to the other processes (app actor 5). */
    fun createApiActor(): IpcHandler

    /**
     * Callers must handle NoSuchElementException from this call.
     */
    @Throws(NoSuchElementException::class)
    fun fetchAccountInfo(): Single<AccountResponse>

    companion object {
        @JvmStatic
        fun get(): AccountApi =
            ContextUtil.getApp().getFinder().getProvider("/third/account_provider") as AccountApi
    }
}
