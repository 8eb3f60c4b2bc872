/*
 * Renders the forgot-password page for one navigation entry and wires its inputs to two view
 * models. On each composition it gets a ForgetPasswordViewModel from the current store owner,
 * reads its view state, and gives the page setters for the phone, auth code, new password and
 * confirmation fields, plus a send-code callback. Confirmed steps go to ForgetPasswordViewModel.
 * Leaving the page, either by back or by reaching the reset-password scene, goes to the
 * PhoneAuthViewModel passed to the constructor.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.ForgetPasswordViewModel
import com.misadex.ipspace.login.ui.subpages.ForgetPasswordPageContent

/**
 * Forgot-password route content of the phone authentication navigation graph.
 *
 * Note:
 * - Meant to be called inside a [NavHost] `composable { ... }` route.
 * - Form input goes to [ForgetPasswordViewModel]; closing the page goes to [PhoneAuthViewModel].
 */
internal class PhoneAuthNavEntryContent(private val viewModel: PhoneAuthViewModel) {

    /**
     * Invoking the instance composes the page, and each recomposition re-reads the view state and
     * rebuilds the callbacks below.
     */
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {

        /**
         * Resolves [ForgetPasswordViewModel] from the current ViewModelStoreOwner, using its default
         * creation extras when it provides them.
         */
        val forgetViewModelStoreOwner = requireNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // With key and factory set to null, the owner's store returns the same instance on later
        // compositions. It is created by the owner's default factory when the owner has one, and
        // owners without default extras fall back to CreationExtras.Empty.
        val forgetPwdViewModel: ForgetPasswordViewModel = viewModel(
            modelClass = ForgetPasswordViewModel::class.java,
            viewModelStoreOwner = forgetViewModelStoreOwner,
            key = null,
            factory = null,
            extras = (forgetViewModelStoreOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        )

        // The page renders from this state, and field edits go back through the setters below
        // rather than through it.
        val authFormState = forgetPwdViewModel.getViewState()


        // Bound property setter references, so each edit writes straight into the view model's
        // field.
        val forgetPasswordPageContentOnForgetPhoneChange: (String) -> Unit =
            forgetPwdViewModel::phoneNumber::set
        // Only this callback is remembered, keyed on the view model, so the same function
        // reference survives recomposition until the instance changes.
        val forgetPasswordPageContentOnSendAuthCode = remember(forgetPwdViewModel) {
            forgetPwdViewModel::sendSmsAuthCode
        }
        val forgetPasswordPageContentOnForgetAuthCodeChange: (String) -> Unit =
            forgetPwdViewModel::authCode::set
        val forgetPasswordPageContentOnForgetPasswordCodeChange: (String) -> Unit =
            forgetPwdViewModel::authPasswordCode::set
        val forgetPasswordPageContentOnForgetRecodeChange: (String) -> Unit =
            forgetPwdViewModel::recheckPassword::set

        // Every confirmed scene reaches the view model before the scene check, so its step is
        // recorded even when the page then closes.
        ForgetPasswordPageContent(
            viewState = authFormState,
            onForgetPhoneChange = forgetPasswordPageContentOnForgetPhoneChange,
            onSendAuthCode = forgetPasswordPageContentOnSendAuthCode,
            onForgetAuthCodeChange = forgetPasswordPageContentOnForgetAuthCodeChange,
            onConfirmNext = { scene: AuthScene ->
                forgetPwdViewModel.resetPageConfirmNextStep(scene)
                if (scene is AuthScene.ResetPasswordScene) {
                    // Close the forgot-password page once the reset-password scene is reached.
                    viewModel.onCloseForgetPage()
                }
            },
            onForgetPasswordCodeChange = forgetPasswordPageContentOnForgetPasswordCodeChange,
            onForgetRecodeChange = forgetPasswordPageContentOnForgetRecodeChange,
            onBack = viewModel::onCloseForgetPage,
        )
    }

}
