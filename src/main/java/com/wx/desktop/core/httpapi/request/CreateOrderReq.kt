/*
 * Carries order fields and flattens them into string parameters together with the DesktopState
 * mode as app version.
 */
package com.wx.desktop.core.httpapi.request

import desktop.state.DesktopState
import java.util.HashMap

data class CreateOrderReq(
    val accountID: Long,
    val roleID: Int,
    val price: Int,
    val tryType: Int,
) {
    /**
     * Captured once at construction; toHashMap reads the mode again instead of using this field.
     */
    val appVersion: String = DesktopState.mode.toString()

     fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["accountID"] = accountID.toString()
            this["appVersion"] = DesktopState.mode.toString()
            this["roleID"] = roleID.toString()
            this["price"] = price.toString()
            this["tryType"] = tryType.toString()
        }
    }
}
