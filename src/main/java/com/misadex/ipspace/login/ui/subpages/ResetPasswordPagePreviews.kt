/*
 * Holds composables for previewing the reset-password flow. One is a card shown while verification
 * runs automatically. Three more render ResetPasswordPageContent with the same states as the
 * forget-password previews. The last two show ForgetPwdAuthCheckDialog on its own and inside a
 * full-size Surface. The step previews differ only in the AuthScene assigned to
 * AuthFormState.countdown.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.ui.components.customColors
import com.misadex.ipspace.login.ui.components.textStyles

/**
 * The card is clipped before the background is applied, so the light fill keeps the 18dp rounded
 * corners. Padding comes after the background, so the 30dp and 24dp insets are filled too.
 */
internal val autoVerifyingCardPreview: @Composable() (() -> Unit) = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFFAFAFA))
            .padding(
                horizontal = 30.dp,
                vertical = 24.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label takes its color and font from the shared customColors and textStyles.
        Text(text = "自动验证中",
            color = customColors.label,
            style = textStyles.font18)
        // This spacer puts 18dp between the label and the spinner.
        Spacer(modifier = Modifier.height(18.dp))
        // No progress value is passed, so the indicator spins without end as a 26dp ring with a
        // 2dp stroke.
        CircularProgressIndicator(modifier = Modifier.size(26.dp),
            color = Color(0xD9000000),
            strokeWidth = 2.dp)
    }
}

/**
 * Same state as forgetPasswordSmsStepPreview, so both show the SMS step with the same masked number.
 */
internal val resetPasswordSmsStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.SmsAuthScene()
    ResetPasswordPageContent(modifier, authFormState)
}

/**
 * Same state as forgetPasswordSetStepPreview, set-password step.
 */
internal val resetPasswordSetStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.SetPasswordScene()
    ResetPasswordPageContent(modifier, authFormState)
}

/**
 * Same state as forgetPasswordResetStepPreview, reset-password step.
 */
internal val resetPasswordResetStepPreview: @Composable() (() -> Unit) = {
    val modifier: Modifier = Modifier.background(Color(-789258))
    val authFormState: AuthFormState = AuthFormState()
    authFormState.phone = "188****8888"
    authFormState.countdown = AuthScene.ResetPasswordScene()
    ResetPasswordPageContent(modifier, authFormState)
}

/**
 * Shows ForgetPwdAuthCheckDialog with no arguments supplied, so it uses whatever defaults the
 * dialog declares.
 */
internal val authCheckDialogPreview: @Composable() (() -> Unit) = {
    ForgetPwdAuthCheckDialog()
}

/**
 * Reuses authCheckDialogPreview as the Surface content, so editing that lambda changes both
 * previews.
 */
internal val authCheckDialogSurfacePreview: @Composable() (() -> Unit) = {
    Surface(content = authCheckDialogPreview,
        modifier = Modifier.fillMaxSize())
}
