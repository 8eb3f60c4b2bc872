/*
 * Calls checkLogin on the supplied provider with the showPopup flag fixed at construction and
 * returns the resulting Single.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.Single

internal class IpcGetMspProfileAuthCodeCall(private val showPopup: Boolean) : (AccountProvider) -> Single<out String> {
    override fun invoke(accountProvider: AccountProvider): Single<out String> {
        return accountProvider.checkLogin(showPopup)
    }

}
