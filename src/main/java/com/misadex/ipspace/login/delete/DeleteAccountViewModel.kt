/*
 * Drives the account-deletion flow: confirmDelete starts a countdown only once the terms are
 * accepted, and otherwise shows a terms dialog whose confirm button records acceptance and
 * retries. The countdown runs in countDownJob, which navigateToConfirmation and dismissDeleteFlow
 * cancel, so deletion is requested only if the countdown finishes uninterrupted. countDown and
 * tosAccepted are exposed as mutable flows for the UI to observe or set.
 */
package com.misadex.ipspace.login.delete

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
import com.misadex.ipspace.login.ui.components.linkColor
import com.misadex.ipspace.login.utils.clickableSpan
import com.misadex.ipspace.login.utils.openTosPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DeleteAccountViewModel : ViewModel() {
    val countDown = MutableStateFlow(0)
    val tosAccepted = MutableStateFlow(false)

    private var countDownJob: Job? = null

    /**
     * Singleton click action, so the composable link helper reuses one object instead of a new
     * lambda on each composition.
     */
    private object TosLinkAction : ClickableTextBuilder.ClickAction {
        override fun invoke() { openTosPage() }
    }

    private fun buildDeleteTosMessage(context: Context): SpannableStringBuilder {
        val fullText = context.getString(R.string.delete_account_tos_message)
        val tosText  = context.getString(R.string.delete_account_tos)
        val ssb = SpannableStringBuilder(fullText)
        // The span covers only the first occurrence of the link text inside the full message.
        val tosSpan = clickableSpan { openTosPage() }
        ssb.setSpan(
            tosSpan,
            fullText.indexOf(tosText),
            fullText.indexOf(tosText) + tosText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssb
    }

    // Counts down from 10 to 0, one step per second, then deletes the account.
    private fun launchCountDown() {
        // Cancels any earlier countdown so repeated confirmations never run two timers or request
        // deletion twice.
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            // Eleven values with a one-second delay after each, including 0, so deletion starts
            // about 11 seconds after launch.
            for (i in 10 downTo 0) {
                countDown.value = i
                delay(1000)
            }
            // Reached only if no cancellation hit a delay, because cancelling the job ends the
            // loop there.
            processDelete()
        }
    }

    private fun processDelete() {
        // A separate coroutine in viewModelScope, so it is not tied to countDownJob once the
        // countdown has finished.
        viewModelScope.launch {
            DeleteAccountManager.getInstance().requestDeleteAccount()
        }
    }
    private fun showDeleteTosDialog(context: Context, action: () -> Unit) {
        TosConfirmationDialog(context).apply {
            setTitle(context.getString(R.string.delete_account_dialog_title))
            setMessage(buildDeleteTosMessage(context))
            setPositiveButton(context.getString(R.string.delete_account_dialog_comfirm)) { action() }
            show()
        }
    }

    /**
     * Compose version of the terms message, with the same link text and action as the dialog's
     * spannable.
     */
    @Composable
    fun defaultDeleteTosClickableHelper(): ClickableTextBuilder =
        ClickableTextBuilder(
            fullText = stringResource(id = R.string.delete_account_tos_message),
            defaultLinkColor = linkColor(),
        ).apply {
            addLink(stringResource(id = R.string.delete_account_tos), TosLinkAction)
        }.build()

    fun navigateToConfirmation(navHostController: NavHostController) {
        // Cancelling before leaving the countdown page stops the pending deletion.
        countDownJob?.cancel()
        navHostController.navigate("confirmation")
    }

    fun confirmDelete(navHostController: NavHostController) {
        if (tosAccepted.value) {
            launchCountDown()
            navHostController.navigate("count_down")
        } else {
            // The dialog's callback sets acceptance first, so the recursive call takes the
            // countdown branch.
            showDeleteTosDialog(navHostController.context) {
                tosAccepted.value = true
                confirmDelete(navHostController)
            }
        }
    }

    fun setTosAccepted(accepted: Boolean) {
        tosAccepted.value = accepted
    }

    fun dismissDeleteFlow() {
        countDownJob?.cancel()
        // Cancels any running countdown before reporting the flow as finished with false.
        DeleteAccountManager.getInstance().finishDeleteAccount(false)
    }
}
