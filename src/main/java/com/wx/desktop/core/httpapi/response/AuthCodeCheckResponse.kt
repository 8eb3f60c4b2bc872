/*
 * Wraps the single non-null authToken from an auth code check.
 */
package com.wx.desktop.core.httpapi.response

data class AuthCodeCheckResponse(
    val authToken: String
)
