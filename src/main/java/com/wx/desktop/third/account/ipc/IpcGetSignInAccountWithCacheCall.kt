package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import io.reactivex.Observable

internal object IpcGetSignInAccountWithCacheCall : (AccountProvider) -> Observable<out AccountResponse> {

    override fun invoke(accountProvider: AccountProvider): Observable<out AccountResponse> {
        // Unlike IpcGetSignInAccountCall, this calls getAccountObservable and yields Observable, not Single.
        return accountProvider.getAccountObservable()
    }
}
