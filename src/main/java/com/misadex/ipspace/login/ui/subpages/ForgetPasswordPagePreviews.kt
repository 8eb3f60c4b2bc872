/*
 * Provides three composables that render ResetPasswordPageContent, one for each step of the
 * forgotten-password flow, all on the same background color. Each one builds a fresh AuthFormState
 * and sets the same masked phone number. It then picks the step by assigning an AuthScene subclass
 * to the countdown field, and that scene is the only difference between them.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene

/**
 * Shows the SMS verification step, chosen by SmsAuthScene.
 */
internal val forgetPasswordSmsStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.SmsAuthScene()
    ResetPasswordPageContent(modifier, authFormState)
}

/**
 * Shows the set-password step, chosen by SetPasswordScene.
 */
internal val forgetPasswordSetStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.SetPasswordScene()
    ResetPasswordPageContent(modifier, authFormState)
}

/**
 * Shows the reset-password step, chosen by ResetPasswordScene.
 */
internal val forgetPasswordResetStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.ResetPasswordScene()
    ResetPasswordPageContent(modifier, authFormState)
}
