/*
 * Declares the account module contract, which callers reach through a provider lookup rather than
 * a concrete class. The companion get() finds the one implementation registered at the account
 * provider path. Most login, token and account operations return RxJava Singles, so each reports
 * one value or an error asynchronously.
 */
package app.account

import android.os.Bundle
import common.ModuleApi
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

    fun getUserToken(force: Boolean): Single<String>
    fun refresh()
    fun getLoginToken(loginKey: String, flag: Boolean): Single<String>
    fun getAccountAndLogin(account: String, ticket: Boolean, identity: String? = null): Single<String>
    fun doInitOnMainProcessOnCreate(isDebug: Boolean)
    fun bindAccount(from: Int): Single<String>
    fun logout(): Single<Boolean>
    fun fetchUserInfo(params: Bundle): Single<UserInfoResponse>
    fun machineIdLogin(preSelectRoleId: Int): Single<String>
    fun deleteAccount(): Single<Boolean>
    fun isLoginExpires(): Boolean
    fun clearAccount()
    fun refreshSession()
    fun refreshToken(): Single<Boolean>
    fun release()

    /** The IPC handler that serves this module to the other processes (app actor 5). */
    fun createApiActor(): IpcHandler

    /**
     * The annotation exposes NoSuchElementException to Java callers as a checked exception they
     * must handle.
     */
    @Throws(NoSuchElementException::class)
    fun getSignInAccount(): Single<AccountResponse>

    companion object {
        @JvmStatic
        fun get(): AccountApi =
            ContextUtil.getApp().getFinder().getProvider("/third/account_provider") as AccountApi
    }
}
