/*
 * Stateless singleton that returns the provider's getAccountInfo Single of AccountResponse as is,
 * adding no mapping or caching.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import io.reactivex.Single

internal object IpcGetSignInAccountCall : (AccountProvider) -> Single<out AccountResponse> {

    override fun invoke(accountProvider: AccountProvider): Single<out AccountResponse> {
        return accountProvider.getAccountInfo()
    }
}
