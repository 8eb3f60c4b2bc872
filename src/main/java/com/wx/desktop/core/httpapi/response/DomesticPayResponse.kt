/*
 * Carries one pay order's product fields, partner fields and the orderString payload.
 */
package com.wx.desktop.core.httpapi.response

data class DomesticPayResponse(
    val productID: Int,
    val partnerId: String,
    val partnerOrder: String,
    val productName: String,
    val productDesc: String,
    val orderString: String
)
