package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import io.reactivex.n_2

internal object IpcGetSignInAccountWithCache1 : (AccountProvider) -> n_2<out AccountResponse> {

    override fun invoke(accountProvider: AccountProvider): n_2<out AccountResponse> {
        // Unlike IpcGetSignInAccount1, this calls getAccountObservable and yields n_2, not c0_2.
        return accountProvider.getAccountObservable()
    }
}
