/*
 * Drives the deletion screens. The user first confirms the terms, either through the dialog or
 * through setTosConfirmed. onConfirmation then starts a ten-second countdown and moves to the
 * "countdown" route. When the countdown reaches zero, the delete request is sent through
 * DeleteAccountManager. Going back to "confirmation" cancels the countdown before anything is
 * sent, and cancelDeleteAccount cancels it and reports the flow as not deleted to the waiting
 * caller.
 */
package com.misadex.ipspace.login.logic

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.ClickableTextBuilder
import com.misadex.ipspace.login.ui.components.TosConfirmationDialog
import com.misadex.ipspace.login.ui.components.phoneAuthLinkColor
import com.misadex.ipspace.login.utils.createClickableSpan
import com.misadex.ipspace.login.utils.openTosPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DeleteAccountViewModel : ViewModel() {
    /**
     * Seconds left before deletion starts, for the countdown screen to observe.
     */
    val countDown = MutableStateFlow(0)
    val tosConfirmed = MutableStateFlow(false)

    private var countDownJob: Job? = null

    private fun buildDeleteTosMessage(context: Context): SpannableStringBuilder {
        val tosMessage = context.getString(R.string.delete_account_tos_message)
        val tosText = context.getString(R.string.delete_account_tos)
        val spannableBuilder = SpannableStringBuilder(tosMessage)

        val tosClickableSpan = createClickableSpan {
            openTosPage()
        }
        // The span covers the first occurrence of tosText inside tosMessage. For example, "Read
        // the Terms" with "Terms" covers indices 9 to 14. tosText must appear in the message, or
        // the start index is -1.
        spannableBuilder.setSpan(
            tosClickableSpan,
            tosMessage.indexOf(tosText),
            tosMessage.indexOf(tosText) + tosText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableBuilder
    }

    private fun showDeleteTosDialog(context: Context, onConfirm: () -> Unit) {
        TosConfirmationDialog(context).apply {
            setTitle(context.getString(R.string.delete_account_dialog_title))
            setMessage(buildDeleteTosMessage(context))
            setPositiveButton(context.getString(R.string.delete_account_dialog_comfirm)) {
                onConfirm()
            }
            show()
        }
    }

    private fun launchCountDown() {
        // Any earlier countdown is cancelled so that two runs never both reach processDelete.
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            // This emits 10 down to 0, eleven values, and waits 1000 ms after each one, so
            // deletion starts about 11 seconds after launch.
            for (i in 10 downTo 0) {
                countDown.value = i
                delay(1000)
            }
            // This is reached only if the job was not cancelled during a delay.
            processDelete()
        }
    }

    fun setTosConfirmed(confirmed: Boolean) {
        tosConfirmed.value = confirmed
    }

    fun onConfirmation(navHostController: NavHostController) {
        if (tosConfirmed.value) {
            launchCountDown()
            navHostController.navigate("countdown")
        } else {
            // Confirming the dialog marks the terms as accepted and calls this method again, which
            // then takes the countdown branch.
            showDeleteTosDialog(navHostController.context) {
                setTosConfirmed(true)
                onConfirmation(navHostController)
            }
        }
    }

    fun navigateToConfirmation(navHostController: NavHostController) {
        // Cancelling during the countdown stops the deletion from starting.
        countDownJob?.cancel()
        navHostController.navigate("confirmation")
    }

    fun cancelDeleteAccount() {
        countDownJob?.cancel()
        // Reports false so the caller suspended in startDeleteAccount resumes, and the page is
        // closed.
        DeleteAccountManager.getInstance().finishDeleteAccount(false)
    }

    @Composable
    fun defaultDeleteTosClickableHelper(): ClickableTextBuilder {
        // This is the Compose counterpart of buildDeleteTosMessage. It uses the same strings, and
        // the tos substring opens the terms page.
        return ClickableTextBuilder(
            text = stringResource(R.string.delete_account_tos_message),
            linkColor = phoneAuthLinkColor()
        ).also { clickableTextBuilder ->
            clickableTextBuilder.addClickableText(
                text = stringResource(R.string.delete_account_tos),
                listener = TosConfirmAction
            )
        }.build()
    }

    private fun processDelete() {
        // The request runs in its own viewModelScope coroutine. Cancelling countDownJob after this
        // point does not stop it.
        viewModelScope.launch {
            DeleteAccountManager.getInstance().requestDeleteAccount()
        }
    }

    /**
     * A stateless listener shared by every built text, and it only opens the terms page.
     */
    private object TosConfirmAction : ClickableTextBuilder.ClickListener {
        override fun invoke() {
            openTosPage()
        }
    }
}
