/*
 * Coordinates account deletion. startDeleteAccount opens DeleteAccountActivity and suspends on a
 * deferred result, requestDeleteAccount makes the network call, and finishDeleteAccount completes
 * that result and closes the activity through a weak reference. The single lazy instance shares
 * the deferred and the reference between callers. activityWeakRef must be assigned before
 * finishDeleteAccount runs, or reading it throws.
 */
package com.misadex.ipspace.login.logic.delete

import app.account.AccountApi
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.DeleteAccountActivity
import com.misadex.ipspace.login.utils.showToast
import com.wx.desktop.core.exception.NetworkErr
import com.wx.desktop.core.httpapi.model.DeleteAccountRequest
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import logging.Logger3
import app.util.NetworkUtil
import app.util.ToastUtil
import java.lang.ref.WeakReference

class DeleteAccountManager {
    companion object {
        private const val TAG = "DeleteAccountManager"

        val instance: DeleteAccountManager by lazy { DeleteAccountManager() }

        private fun showDeleteSuccessToast() {
            ToastUtil.showLongRes(ContextUtil.application, R.string.delete_success)
        }
    }

    /**
     * This starts already completed with false, so the first start check sees no pending request.
     */
    private var resultDeferred = CompletableDeferred(false)

    lateinit var activityWeakRef: WeakReference<DeleteAccountActivity>

    /**
     * complete has no effect after the first call, so a repeated finish cannot change the awaited
     * result. The success toast is posted one second later on the main looper.
     */
    fun finishDeleteAccount(success: Boolean) {
        resultDeferred.complete(success)
        activityWeakRef.get()?.finish()
        Logger3.d(TAG, "finishDeleteAccount: deleted? $success")
        if (success) {
            Handler(Looper.getMainLooper()).postDelayed({ showDeleteSuccessToast() }, 1000)
        }
    }

    suspend fun requestDeleteAccount() {
        var isDeleteSuccess = true
        try {

            var account = AccountApi.get().getSignInAccount().blockingGet()
            var deleteAccountRequest = DeleteAccountRequest(
                account.accountName.toString(),
                account.token.toString(),
                NetworkUtil.getVersionCode(ContextUtil.application)
            )
            var deleteResult = ContextUtil.initializer.httpApi.deleteAccount(deleteAccountRequest)
            Logger3.d(
                TAG,
                "requestDeleteAccount response $deleteResult"
            )
        } catch (t: Exception) {
            // Network and timeout failures show a toast to the user, and anything else is
            // reported. Both cases count as a failed deletion.
            if(t is NetworkErr || t is TimeoutCancellationException){
                showToast(R.string.network_not_stable)
            }else{
                Logger3.issueReporter.report("", t)
            }
            isDeleteSuccess = false
        }
        finishDeleteAccount(isDeleteSuccess)
    }

    suspend fun startDeleteAccount(context: Context): Boolean {
        // Reading an unset lateinit property throws, so its initialization is checked first.
        val weakRef = if (::activityWeakRef.isInitialized) activityWeakRef else null
        // A pending result means a screen is open or opening.
        if (!resultDeferred.isActive && (weakRef == null || weakRef.get() == null)) {
            DeleteAccountActivity.start(context)
            // A fresh deferred replaces the completed one, so the caller suspends until
            // finishDeleteAccount completes it.
            resultDeferred = CompletableDeferred()
            return resultDeferred.await()
        }
        Logger3.w(TAG, "startDeleteAccount activity already exists, not allowed start")
        return false
    }
}
