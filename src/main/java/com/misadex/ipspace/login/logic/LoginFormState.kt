/*
 * Holds the login form's fields and flags as Compose snapshot state, so composables that read them
 * recompose when they change.
 */
package com.misadex.ipspace.login.logic

import androidx.annotation.StringRes
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.misadex.ipspace.login.R

@Stable
class LoginFormState {
    /**
     * Declared val, so the title is never reassigned and stays the password-login string.
     */
    @get:StringRes val titleRes: Int by mutableStateOf(R.string.login_by_password)
    var phone: String by mutableStateOf("")
    var authCode: String by mutableStateOf("")
    var codeSending: Boolean by mutableStateOf(false)
    var submitEnabled: Boolean by mutableStateOf(false)
}
