/*
 * Maps the step in countdown to the scene that follows it in password reset: SMS auth goes to set
 * password, set password to reset password, and reset password stays put.
 */
package com.misadex.ipspace.login.logic.viewmodel

import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene

fun AuthFormState.mapResetStep(): AuthScene {
    // There is no else branch, so the when covers every case only while these three are the only
    // scenes.
    return when (countdown) {
        is AuthScene.SmsAuthScene -> AuthScene.SetPasswordScene(R.string.reset_password)
        is AuthScene.SetPasswordScene -> AuthScene.ResetPasswordScene(R.string.reset_password)
        is AuthScene.ResetPasswordScene -> AuthScene.ResetPasswordScene(R.string.reset_password)
    }
}
