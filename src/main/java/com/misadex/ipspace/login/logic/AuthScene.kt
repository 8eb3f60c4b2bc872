/*
 * Closed set of auth scenes, each carrying a string resource for its title; the reset and set
 * password scenes default to the same title resource.
 */
package com.misadex.ipspace.login.logic

import androidx.annotation.StringRes
import com.misadex.ipspace.login.R

sealed class AuthScene(@StringRes val titleRes: Int) {
    class SmsAuthScene(
        @StringRes titleRes: Int = R.string.sms_auth
    ) : AuthScene(titleRes)

    class ResetPasswordScene(
        @StringRes titleRes: Int = R.string.set_password
    ) : AuthScene(titleRes)

    class SetPasswordScene(
        @StringRes titleRes: Int = R.string.set_password
    ) : AuthScene(titleRes)
}
