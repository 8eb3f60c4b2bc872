/*
 * Groups the login screen's fields as Compose snapshot state, so reassigning any one recomposes
 * its readers. titleResId and cooldown both start with the same string resource id, enabled starts
 * true and agreed false.
 */
package com.misadex.ipspace.login.logic

import androidx.annotation.StringRes
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.misadex.ipspace.login.R

@Stable
class LoginScreenState {
    // 页面状态
    @get:StringRes var titleResId by mutableStateOf(R.string.login_by_auth_code)
    var input by mutableStateOf("")
    var errorMessage by mutableStateOf("")
    var loading by mutableStateOf(false)
    var buttonState by mutableStateOf<SendAuthCodeBthState>(SendAuthCodeBthState.SendAuthCodeIdle)
    var agreed by mutableStateOf(false)
    var cooldown by mutableStateOf(R.string.login_by_auth_code)
    var enabled by mutableStateOf(true)
}
