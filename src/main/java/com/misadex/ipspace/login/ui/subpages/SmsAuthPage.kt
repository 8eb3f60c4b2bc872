/*
 * Builds the SMS login sheet as a stateless composable that reads AuthPageState and
 * LoginScreenState and reports every user action through its callbacks, so the caller owns all
 * state changes. The inputs and buttons sit inside PhoneAuthPanelLayout, which also carries the
 * privacy checkbox and close action.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.LoginScreenState
import com.misadex.ipspace.login.ui.components.PhoneAuthPanelLayout
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.PhoneAuthCodeInput
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme
import com.misadex.ipspace.login.ui.components.PhoneNumberInput

/**
 * Every parameter has a default and the callbacks are no-ops, so the preview can call this with no
 * arguments.
 */
@Composable
fun SmsAuthPageContent(
    baseState: AuthPageState = AuthPageState(),
    uiState: LoginScreenState = LoginScreenState(),
    onPhoneNumberChanged: (String) -> Unit = {},
    onSendAuthCode: () -> Unit = {},
    onAuthCodeChanged: (String) -> Unit = {},
    onPerformLogin: () -> Unit = {},
    onChangeLoginType: () -> Unit = {},
    onPrivacyCheckedChanged: (Boolean) -> Unit = {},
    onCloseSheet: () -> Unit = {},
) {
    // The description is always hidden, the promotion banner follows baseState.rememberAccount,
    // and checkbox changes are only passed upward.
    PhoneAuthPanelLayout(
        sheetTitle = uiState.titleResId,
        shouldShowDescription = false,
        shouldShowPromotionBanner = baseState.rememberAccount,
        isLoginExpire = baseState.privacyAgreed,
        isPrivacyChecked = uiState.agreed,
        onPrivacyCheckedChanged = onPrivacyCheckedChanged,
        onCloseSheet = onCloseSheet,
    ) {
        PhoneNumberInput(
            refillNumber = uiState.input,
            onPhoneNumberChanged = onPhoneNumberChanged
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The Done key calls onPerformLogin only while uiState.loading is true, the same flag that
        // enables the confirm button, so keyboard and button submit under one condition; keying
        // remember on uiState rebuilds the lambda whenever the state changes.
        PhoneAuthCodeInput(
            sendAuthCodeBthState = uiState.buttonState,
            refillCode = uiState.errorMessage,
            onSendAuthCode = onSendAuthCode,
            onAuthCodeChanged = onAuthCodeChanged,
            onKeyboardDone = remember(uiState, onPerformLogin) { { if (uiState.loading) onPerformLogin() } }
        )

        Spacer(modifier = Modifier.height(36.dp))

        // uiState.cooldown must be a valid string resource id, since stringResource resolves it on
        // each recomposition.
        ConfirmButton(
            text = stringResource(uiState.cooldown),
            enabled = uiState.loading,
            isPrimary = true,
            onClick = onPerformLogin
        )

        // The password-login button and its 16dp gap are shown only when uiState.enabled is
        // true. Otherwise the layout goes straight to the closing 12dp spacer.
        if (uiState.enabled) {
            Spacer(modifier = Modifier.height(16.dp))
            ConfirmButton(
                text = stringResource(id = R.string.login_by_password),
                isPrimary = false,
                onClick = onChangeLoginType
            )
        }

        // This closing 12dp spacer follows both branches above.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

@Preview
@Composable
private fun Preview() {
    // The preview renders the page with default states inside PhoneAuthTheme.
    PhoneAuthTheme {
        SmsAuthPageContent()
    }
}
