/*
 * Holds the login state and account details; @Keep stops code shrinking from removing or renaming
 * it, and optional fields default to empty, null or 0.
 */
package com.wx.desktop.api.account

import androidx.annotation.Keep

@Keep
data class AccountResponse(
    val isLogin: Boolean,
    val accountTypeName: String,
    val token: String? = "",
    val thirdAccountId: String? = "",
    var accountName: String? = "",
    val resultCode: String? = "",
    val deviceId: String? = "",
    val ageRestriction:String? = "",
    val country:String? = "",
    var photoUri: String? = null,
    var expirationTime: Long = 0

)
