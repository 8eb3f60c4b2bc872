/*
 * On each invoke, reads referrer and silently from the stored JSON text and returns the provider's
 * bindAccount Single.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider
import io.reactivex.Single
import org.json.JSONObject

internal class IpcGetAccountAndLoginCall(private val jsonData : String) : (AccountProvider) -> Single<out String> {
    override fun invoke(accountProvider: AccountProvider): Single<out String> {
        val json = JSONObject(jsonData)
        // getString and getBoolean throw JSONException when the key is absent.
        val from = json.getString("referrer")
        val slient = json.getBoolean("silently")
        return accountProvider.bindAccount(from, slient)
    }

}
