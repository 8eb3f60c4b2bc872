/*
 * Wires the password-login navigation destination. It creates a PasswordLoginViewModel and passes
 * that model's loginState and input setters to PasswordAuthPageContent. Navigation actions go to
 * the PhoneAuthViewModel given at construction: switching to SMS login, forgot password and
 * closing the sheet. The shared baseUiState is passed through unchanged.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.PasswordLoginViewModel
import com.misadex.ipspace.login.ui.subpages.PasswordAuthPageContent

internal class PasswordLoginEntry(
    private val authViewModel: PhoneAuthViewModel,
    private val baseUiState: AuthPageState,
) {
    @Composable
    fun invoke(it: NavBackStackEntry) {
        // viewModel() resolves through the current ViewModelStoreOwner, so recomposition returns
        // the same instance and the typed phone number and password stay in it.
        val passwordLoginViewModel: PasswordLoginViewModel = viewModel()
        val loginState = passwordLoginViewModel.loginState
        PasswordAuthPageContent(
            baseState = baseUiState,
            uiState = loginState,
            onPhoneNumberChanged = { passwordLoginViewModel.phoneNumber = it },
            onPasswordChanged = { passwordLoginViewModel.authPasswordCode = it },
            onPerformLogin = passwordLoginViewModel::passwordLogin,
            onChangeLoginType = authViewModel::navigateToSmsLogin,
            onForgetPwdClick = { authViewModel.goToForgetPassword() },
            onPrivacyCheckedChanged = { checked -> passwordLoginViewModel.setLoading(checked) },
            onCloseSheet = authViewModel::closeLoginSheet,
        )
    }
}
