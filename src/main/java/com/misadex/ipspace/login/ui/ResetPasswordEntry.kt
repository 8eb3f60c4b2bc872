/*
 * Hosts the reset-password destination. It gets a ResetPasswordViewModel and hands its view state
 * to ResetPasswordPageContent, routing auth code, password, recheck and confirm input into that
 * model. A close request first goes to the model's retryLastAction, and only a false result
 * dismisses the sheet through the shared PhoneAuthViewModel.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.ResetPasswordViewModel
import com.misadex.ipspace.login.ui.subpages.ResetPasswordPageContent

internal class ResetPasswordEntry(
    private val authViewModel: PhoneAuthViewModel,
) {

    @Composable
    fun invoke(it: NavBackStackEntry) {
        val resetPasswordViewModel: ResetPasswordViewModel = viewModel()
        // getViewState is called again on every recomposition, and its result goes straight to the
        // page without being remembered.
        val resetPasswordViewState = resetPasswordViewModel.getViewState()
        // Keep the same callback instance across recompositions for this view model.
        val sendSmsAuthCode = remember(resetPasswordViewModel) { resetPasswordViewModel::sendSmsAuthCode }
        ResetPasswordPageContent(
            uiState = resetPasswordViewState,
            onSendAuthCode = sendSmsAuthCode,
            onAuthCodeChanged = { resetPasswordViewModel.authCode = it },
            onConfirm = { resetPasswordViewModel.resetPageConfirmNextStep(it) },
            onPasswordChanged = { resetPasswordViewModel.authPasswordCode = it },
            onRecheckPasswordChanged = { resetPasswordViewModel.recheckPassword = it },
            onCloseSheet = {
                val result = resetPasswordViewModel.retryLastAction()
                if (!result) {
                    // This runs only when retryLastAction returns false. A true result leaves the
                    // sheet open.
                    authViewModel.closeLoginSheet()
                }
            },
        )
    }

}
