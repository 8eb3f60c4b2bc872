/*
 * Draws the forget-password sheet by branching on the type of viewState.countdown. Every scene
 * except SmsAuthScene is handed whole to ResetPasswordPageContent, with this page's callbacks
 * mapped onto its parameter names. For the SMS scene it lays out phone input, code input and a
 * next button inside PhoneAuthPanelLayout. State is only read here; every user action leaves
 * through a callback.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.PhoneAuthCodeInput
import com.misadex.ipspace.login.ui.components.PhoneAuthPanelLayout
import com.misadex.ipspace.login.ui.components.PhoneNumberInput

/**
 * 忘记密码：先输入手机号并验证短信验证码，之后的设置新密码、完成两步与重置密码页相同。
 */
@Composable
fun ForgetPasswordPageContent(
    viewState: AuthFormState = AuthFormState(true),
    onForgetPhoneChange: (String) -> Unit = {},
    onSendAuthCode: () -> Unit = {},
    onForgetAuthCodeChange: (String) -> Unit = {},
    onConfirmNext: (AuthScene) -> Unit = {},
    onForgetPasswordCodeChange: (String) -> Unit = {},
    onForgetRecodeChange: (String) -> Unit = {},
    onBack: () -> Unit = {},
) {
    // For example, SetPasswordScene or ResetPasswordScene lands here, and the return below keeps
    // the SMS layout from being drawn as well.
    if (viewState.countdown !is AuthScene.SmsAuthScene) {
        ResetPasswordPageContent(
            uiState = viewState,
            onSendAuthCode = onSendAuthCode,
            onAuthCodeChanged = onForgetAuthCodeChange,
            onConfirm = onConfirmNext,
            onPasswordChanged = onForgetPasswordCodeChange,
            onRecheckPasswordChanged = onForgetRecodeChange,
            onCloseSheet = onBack,
        )
        return
    }
    // The sheet title follows the current scene, and the privacy bar is hidden on this step.
    PhoneAuthPanelLayout(
        onCloseSheet = onBack,
        sheetTitle = viewState.countdown.titleRes,
        shouldShowPrivacyBar = false,
    ) {
        PhoneNumberInput(refillNumber = viewState.phone, onPhoneNumberChanged = onForgetPhoneChange)
        Spacer(modifier = Modifier.height(12.dp))
        // Keyboard Done checks isEnable first, the same flag that enables the button, so Done
        // cannot advance past a disabled button.
        PhoneAuthCodeInput(
            sendAuthCodeBthState = viewState.buttonState,
            refillCode = viewState.authCode,
            onSendAuthCode = onSendAuthCode,
            onAuthCodeChanged = onForgetAuthCodeChange,
            onKeyboardDone = { if (viewState.isEnable) onConfirmNext(viewState.countdown) },
        )
        Spacer(modifier = Modifier.height(36.dp))
        // Passes the current scene back so the caller can choose the next step.
        ConfirmButton(
            text = "下一步",
            enabled = viewState.isEnable,
            onClick = { onConfirmNext(viewState.countdown) },
        )
        // The dialog is composed only while sending is true and disappears on the next
        // recomposition after it turns false.
        if (viewState.sending) {
            ForgetPwdAuthCheckDialog()
        }
        Spacer(modifier = Modifier.height(36.dp))
    }
}
