/*
 * Declares the account contract other modules use for login, binding, tokens, sessions and user
 * info, returned as RxJava types. FACTORY.resolve looks the implementation up in the router by a
 * fixed path and casts it, so a missing or mismatched service fails at the cast.
 */
package com.wx.desktop.api.account

import android.os.Bundle
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import module.ModuleProvider
import router.Router

interface AccountProvider : ModuleProvider {
    /**
     * Java callers see this as a checked exception, but Kotlin callers are not forced to catch it.
     */
    @Throws(NoSuchElementException::class)
    fun getAccountInfo(): Single<AccountResponse>


    fun bindAccount(account: String?, force: Boolean): Single<String?>
    fun checkLogin(logout: Boolean): Single<String?>
    fun logoutAccount()

    fun resetAccount()
    fun getAccountObservable(): Observable<AccountResponse>
    fun getLoginState(): Int
    fun loginWithToken(ott: String?, isNew: Boolean): Single<String>
    fun logoutAsync(): Completable?
    fun refreshSession()
    fun requestToken(ott: String?): Single<String>
    fun setGuestMode(isGuest: Boolean)
    fun clearSession()
    fun fetchUserInfo(data: Bundle): Single<UserInfoResponse>

    companion object FACTORY {
        fun resolve(): AccountProvider {
            return Router.getInstance().getService("/third/account_provider").invoke() as AccountProvider
        }
    }
}
