/*
 * Navigation destination for SMS code login. It wires SmsAuthPageContent to a per-destination
 * SmsLoginViewModel and to the shared PhoneAuthViewModel.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.SmsLoginViewModel
import com.misadex.ipspace.login.ui.subpages.SmsAuthPageContent

class SmsAuthRoute(
    private val phoneAuthViewModel: PhoneAuthViewModel,
    private val baseUiState: AuthPageState
): @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        // Inside a NavHost, viewModel() resolves against this back stack entry, so the instance
        // survives recomposition.
        val smsViewModel = viewModel<SmsLoginViewModel>()
        val smsUiState = smsViewModel.state
        // Field edits, sending the code, login and the privacy checkbox go to the SMS view model.
        // Switching to password login and closing the sheet go to the shared view model.
        SmsAuthPageContent(
            baseState = baseUiState,
            uiState = smsUiState,
            onPhoneNumberChanged = { smsViewModel.phoneNumber = it },
            onSendAuthCode = smsViewModel::sendSmsAuthCode,
            onAuthCodeChanged = { smsViewModel.authCode = it },
            onPerformLogin = smsViewModel::smsAuthLogin,
            onChangeLoginType = phoneAuthViewModel::navigateToPasswordLogin,
            onPrivacyCheckedChanged = { smsViewModel.setChecked(it) },
            onCloseSheet = phoneAuthViewModel::closeLoginSheet
        )
    }
}
