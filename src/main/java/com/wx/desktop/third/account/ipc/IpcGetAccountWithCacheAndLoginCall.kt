/*
 * Passes the stored JSON text unchanged to the provider's requestToken and returns its Single,
 * with no parsing done here.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.Single

internal class IpcGetAccountWithCacheAndLoginCall(private val jsonData : String) : (AccountProvider) -> Single<out String> {
    override fun invoke(accountProvider: AccountProvider): Single<out String> {
        return accountProvider.requestToken(jsonData)
    }

}
