/*
 * Account deletion request turned into string parameters; a null clientVersionID is sent as the
 * text "null".
 */
package com.wx.desktop.core.httpapi.model

data class DeleteAccountRequest(
        val accountID: String,
        val token: String,
        val clientVersionID: Int?
) {
    fun hashmap() : HashMap<String,String> {
        return hashMapOf("accountID" to accountID,
                "token" to token,
                "clientVersionID" to clientVersionID.toString())
    }

}
