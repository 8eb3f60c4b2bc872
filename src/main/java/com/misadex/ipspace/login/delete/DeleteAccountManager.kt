/*
 * Coordinates account deletion through one shared instance. startDeleteAccount launches the
 * activity and suspends on a CompletableDeferred. requestDeleteAccount sends the deletion request
 * and passes the outcome to finishDeleteAccount. finishDeleteAccount completes the deferred,
 * closes the screen and, on success, shows a toast. The deferred and the activity's weak reference
 * are the state shared between these calls and the activity.
 */
package com.misadex.ipspace.login.delete

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.core.httpapi.model.DeleteAccountRequest
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CompletableDeferred
import logging.AppLogger
import app.util.NetworkUtil
import app.util.ToastUtil
import java.lang.ref.WeakReference

class DeleteAccountManager {
    lateinit var activityWeakRef: WeakReference<DeleteAccountActivity>
    /**
     * This starts out already completed with false, so isActive is false and the first
     * startDeleteAccount is not blocked.
     */
    private var deletionResult = CompletableDeferred(false)

    companion object {
        // Kotlin's default lazy is synchronized, so every caller gets the same instance, created
        // on first use.
        private val instance: Lazy<DeleteAccountManager> = lazy { DeleteAccountManager() }
        fun getInstance(): DeleteAccountManager {
            return instance.value
        }
    }

    fun finishDeleteAccount(result: Boolean) {
        // Only the first completion counts; later calls leave the awaited value unchanged.
        deletionResult.complete(result)
        // This line needs activityWeakRef to be set, which happens in the activity's onCreate;
        // before that, the lateinit access throws.
        activityWeakRef.get()?.finish()

        AppLogger.d("DeleteAccountManager", "finishDeleteAccount: deleted? $result")
        if (result) {
            // Posting to the main looper lets this run from any thread, and the toast appears 1000
            // ms later.
            Handler(Looper.getMainLooper()).postDelayed({
                ToastUtil.showShort(ContextUtil.getContext().getApplicationContext(), "账号已成功注销")
            }, 1000)
        }
    }

    suspend fun requestDeleteAccount() {
        var result = true
        try {
            // blockingGet blocks the thread running this suspend function until the account info
            // arrives.
            val userInfo = AccountProvider.FACTORY.resolve()
                .getAccountInfo()
                .blockingGet()
            val request = DeleteAccountRequest(
                userInfo.accountName.toString(),
                userInfo.token.toString(),
                NetworkUtil.getVersionCode(ContextUtil.getContext())
            )
            // The response is only logged. Success means no exception was thrown here or earlier;
            // any exception sets the result to false.
            val response: String = ContextUtil.getApp().getHttpApi().deleteAccount(request)
            AppLogger.d("DeleteAccountManager", "requestDeleteAccount response $response")
        } catch (e: Exception) {
            result = false
            AppLogger.e("DeleteAccountManager", "delete account failed", e)
        }
        finishDeleteAccount(result)
    }

    // Opens the delete screen and suspends until it reports whether the account was deleted.
    suspend fun startDeleteAccount(context: Context): Boolean {
        // Only one delete screen at a time; an open or opening one makes this return false at once.
        val isStarted = deletionResult.isActive || (::activityWeakRef.isInitialized && activityWeakRef.get() != null)
        if (isStarted) {
            AppLogger.w("DeleteAccountManager", "startDeleteAccount activity already exists, not allowed start")
            return false
        }
        // A fresh, incomplete deferred keeps isActive true until finishDeleteAccount completes it.
        deletionResult = CompletableDeferred()
        DeleteAccountActivity.launch(context)
        // Returns true only if finishDeleteAccount(true) completed the deferred first; back
        // navigation or a failed request yields false.
        return deletionResult.await()
    }
}
