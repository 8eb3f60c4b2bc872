/*
 * Draws the password login sheet as a stateless composable: it reads fields of AuthPageState and
 * LoginFormState into a shared panel layout and passes every user action out through
 * caller-supplied lambdas. No state is kept here, so typed text only shows once the caller updates
 * uiState and recomposes. The defaults of fresh state objects and no-op callbacks let it render on
 * its own, as the preview does.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.LoginFormState
import com.misadex.ipspace.login.ui.components.PhoneAuthPanelLayout
import com.misadex.ipspace.login.ui.components.AuthPasswordInput
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.ForgetPwdButton
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme
import com.misadex.ipspace.login.ui.components.PhoneNumberInput

/**
 * Panel flags come from baseState (rememberAccount, privacyAgreed) and from uiState; the trailing
 * lambda holds the form fields in order.
 */
@Composable
internal fun PasswordAuthPageContent(
    baseState: AuthPageState = AuthPageState(),
    uiState: LoginFormState = LoginFormState(),
    onPhoneNumberChanged: (String) -> Unit = {},
    onPasswordChanged: (String) -> Unit = {},
    onPerformLogin: () -> Unit = {},
    onChangeLoginType: () -> Unit = {},
    onForgetPwdClick: () -> Unit = {},
    onPrivacyCheckedChanged: (Boolean) -> Unit = {},
    onCloseSheet: () -> Unit = {},
) {
    // The privacy checkbox shows uiState.submitEnabled, while the password login button
    // below reads codeSending instead.
    PhoneAuthPanelLayout(
        sheetTitle = uiState.titleRes,
        onCloseSheet = onCloseSheet,
        shouldShowPromotionBanner = baseState.rememberAccount,
        shouldShowDescription = false,
        isLoginExpire = baseState.privacyAgreed,
        onPrivacyCheckedChanged = onPrivacyCheckedChanged,
        isPrivacyChecked = uiState.submitEnabled,
    ) {
        // Shows uiState.phone and reports each edit upward, so the field stays in step with the
        // caller's state.
        PhoneNumberInput(
            refillNumber = uiState.phone,
            onPhoneNumberChanged = onPhoneNumberChanged,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The password field shows uiState.authCode, so password text is held in the same field as
        // an auth code.
        AuthPasswordInput(
            refillPassword = uiState.authCode,
            onPwdChanged = onPasswordChanged,
            // The keyboard action only logs in while the login button is enabled.
            onKeyboardDone = {
                if (uiState.codeSending) onPerformLogin()
            },
        )
        // The fixed 312 dp width with End arrangement puts the forgot-password link at the right
        // edge, and the 34 dp bottom padding keeps it apart from the login button.
        Row(
            modifier = Modifier
                .width(312.dp)
                .wrapContentHeight()
                .padding(bottom = 34.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            ForgetPwdButton(
                modifier = Modifier.padding(top = 8.dp),
                onForgetPwdButtonClick = onForgetPwdClick
            )
        }
        // This button and the keyboard Done action check the same codeSending flag, so both ways
        // of logging in turn on and off together.
        ConfirmButton(
            text = stringResource(R.string.login_by_password),
            enabled = uiState.codeSending,
            isPrimary = true,
            onClick = onPerformLogin,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // No enabled is passed, and a tap switches the login type rather than logging in.
        ConfirmButton(
            text = stringResource(R.string.login_by_auth_code),
            isPrimary = false,
            onClick = onChangeLoginType,
        )
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/**
 * Renders with every default, so empty state and no-op callbacks are used.
 */
@Preview
@Composable
private fun Preview() {
    // The theme wraps the content so the components can use its styling in the preview.
    PhoneAuthTheme {
        PasswordAuthPageContent()
    }
}
