package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.PasswordLoginViewModel
import com.misadex.ipspace.login.ui.subpages.PasswordAuthPageContent

/**
 * baseUiState is fixed when this class is built; only loginState is re-read on each composition.
 */
internal class PasswordLoginEntry(
    private val authViewModel: PhoneAuthViewModel,
    private val baseUiState: AuthPageState,
) {
    @Composable
    fun invoke(it: NavBackStackEntry) {
        // viewModel() resolves from the current ViewModelStoreOwner, normally this back stack
        // entry, so the typed phone and password survive recomposition and are cleared once the
        // entry is popped.
        val passwordLoginViewModel: PasswordLoginViewModel = viewModel()
        val loginState = passwordLoginViewModel.loginState
        PasswordAuthPageContent(
            state = baseUiState,
            loginState = loginState,
            onPhoneChanged = { passwordLoginViewModel.inputPhone = it },
            onPasswordChanged = { passwordLoginViewModel.password = it },
            onLogin = passwordLoginViewModel::passwordLogin,
            onSmsLogin = authViewModel::changeToSmsLogin,
            onForgetPassword = authViewModel::onForgetPassword,
            onPrivacyChanged = { checked -> passwordLoginViewModel.isPrivacyAgreed = checked },
            onDismiss = authViewModel::closeLoginSheet,
        )
    }
}
