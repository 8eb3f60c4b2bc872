/*
 * Holds the auth page's login mode and three checkbox flags as Compose snapshot state, so
 * composables that read them recompose on change.
 */
package com.misadex.ipspace.login.logic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class AuthPageState {
    var loginMode: String by mutableStateOf("direct")
    var privacyAgreed: Boolean by mutableStateOf(false)
    var autoLogin: Boolean by mutableStateOf(false)
    var rememberAccount: Boolean by mutableStateOf(false)
}
