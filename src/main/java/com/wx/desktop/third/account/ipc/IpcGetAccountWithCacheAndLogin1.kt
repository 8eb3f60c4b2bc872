package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.c0_2

internal class IpcGetAccountWithCacheAndLogin1(private val jsonData : String) : (AccountProvider) -> c0_2<out String> {
    override fun invoke(accountProvider: AccountProvider): c0_2<out String> {
        // jsonData is forwarded unparsed; only requestToken interprets its contents.
        return accountProvider.requestToken(jsonData)
    }

}
