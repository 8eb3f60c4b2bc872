/*
 * Forwards the stored JSON text and the userCachedAccount flag unchanged to loginWithToken on the
 * given provider, returning its Single.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.Single

internal class IpcGetAuthCodeCall(private val jsonData : String, private val userCachedAccount: Boolean) : (AccountProvider) -> Single<out String> {
    override fun invoke(accountProvider: AccountProvider): Single<out String> {
        return accountProvider.loginWithToken(jsonData, userCachedAccount)
    }

}
