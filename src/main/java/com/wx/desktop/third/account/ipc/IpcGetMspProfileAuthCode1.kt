package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.c0_2

internal class IpcGetMspProfileAuthCode1(private val showPopup: Boolean) : (AccountProvider) -> c0_2<out String> {
    override fun invoke(accountProvider: AccountProvider): c0_2<out String> {
        // showPopup is fixed per instance; build a new one to change it.
        return accountProvider.checkLogin(showPopup)
    }

}
