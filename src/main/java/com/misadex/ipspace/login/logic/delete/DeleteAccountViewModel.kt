/*
 * DeleteAccountViewModel drives the delete-account flow: onConfirmation checks the TOS flag, and
 * if it is unset shows a dialog whose confirm button sets the flag and retries. Once the flag is
 * set, it starts a countdown and navigates to the countdown screen. The countdown publishes each
 * second through countdown and, after reaching zero, asks DeleteAccountManager to delete the
 * account. navigateToConfirmation and cancelDeletion both cancel the countdown job they share, and
 * cancelDeletion also finishes the flow with false.
 */
package com.misadex.ipspace.login.logic.delete

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.LinkAnnotatedText
import com.misadex.ipspace.login.ui.components.TosConfirmationDialog
import com.misadex.ipspace.login.ui.components.spanStyle
import com.misadex.ipspace.login.utils.createClickableSpan
import com.misadex.ipspace.login.utils.openDeleteAccountPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DeleteAccountViewModel : ViewModel() {

    private var countDownJob: Job? = null

    val countdown = MutableStateFlow(0)

    private fun launchCountDown() {
        // Cancelling any earlier job first keeps one countdown at a time, so a repeated
        // confirmation restarts from 10 instead of running two loops that both trigger deletion.
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            // Emits 10 down to 0 with a one-second delay after each, so deletion starts about
            // eleven seconds after launch; cancelling during a delay stops the loop before
            // processDelete.
            for (i in 10 downTo 0) {
                countdown.value = i
                delay(1000)
            }
            processDelete()
        }
    }

    private fun processDelete() {
        viewModelScope.launch {
            val manager = DeleteAccountManager.instance
            manager.requestDeleteAccount()
        }
    }

    val tosChecked = MutableStateFlow(false)

    fun setTosChecked(tosChecked: Boolean) {
        this.tosChecked.value = tosChecked
    }

    private fun buildDeleteTosMessage(context: Context): SpannableStringBuilder {
        val message = context.getString(R.string.delete_account_tos_message)
        val linkText = context.getString(R.string.delete_account_tos)
        val spannableBuilder = SpannableStringBuilder(message)

        // 创建并设置 ClickableSpan
        val clickableSpan = createClickableSpan { openDeleteAccountPage() }
        // The link text must occur in the message; otherwise indexOf gives -1 and setSpan rejects
        // the negative range.
        val startIndex = message.indexOf(linkText)
        val endIndex = startIndex + linkText.length
        spannableBuilder.setSpan(
            clickableSpan,
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableBuilder
    }

    private fun showDeleteTosDialog(context: Context, onPassed: () -> Unit) {
        val passDialog = TosConfirmationDialog(context).apply {
            setTitle(context.getString(R.string.delete_account_dialog_title))
            setMessage(buildDeleteTosMessage(context))
            setPositiveButton(
                context.getString(R.string.delete_account_dialog_comfirm)
            ) {
                onPassed.invoke()
            }
        }
        passDialog.show()
    }

    /**
     * Navigate to the confirmation screen of the delete account flow.
     */
    fun navigateToConfirmation(navHostController: NavHostController) {
        // Stops a running countdown so leaving for the confirmation screen cannot let it reach
        // processDelete.
        countDownJob?.cancel()
        navHostController.navigate("confirmation")
    }

    /**
     * Cancel deletion: stops the countdown and finishes the delete account flow.
     */
    fun cancelDeletion(
    ) {
        countDownJob?.cancel()
        val manager = DeleteAccountManager.instance
        manager.finishDeleteAccount(false)
    }

    /**
     * Create a clickable TOS annotated text.
     */
    @Composable
    fun defaultDeleteTosClickableHelper(): LinkAnnotatedText {
        return LinkAnnotatedText(
            rawString = stringResource(R.string.delete_account_tos_message),
            style = spanStyle
        ).apply {
            addLink(
                string = stringResource(R.string.delete_account_tos),
                listener = TosClickAction
            )
        }.build()
    }

    fun onConfirmation(navHostController: NavHostController) {
        val pass = tosChecked.value
        if (pass) {
            launchCountDown()
            navHostController.navigate("countdown")
        } else {
            // The callback sets the flag before calling onConfirmation again, so the retry takes
            // the countdown branch instead of reopening the dialog.
            showDeleteTosDialog(context = navHostController.context) {
                tosChecked.value = true
                onConfirmation(navHostController)
            }
        }
    }
}
