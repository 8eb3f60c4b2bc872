package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import io.reactivex.c0_2

/**
 * Holds no state, so one shared object serves every request.
 */
internal object IpcGetSignInAccount1 : (AccountProvider) -> c0_2<out AccountResponse> {

    override fun invoke(accountProvider: AccountProvider): c0_2<out AccountResponse> {
        return accountProvider.getAccountInfo()
    }
}
