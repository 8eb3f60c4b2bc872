/*
 * Wraps a PreLoginCallback so that only the first failure or success call is forwarded to the
 * delegate. Any later call runs issueHandler instead, which reports an issue by default.
 */
package com.misadex.ipspace.login.utils

import com.rich.oauth.callback.PreLoginCallback
import logging.Logger

class SafePreLoginCallback(
    delegate: PreLoginCallback?,
    private val issueHandler: () -> Unit = {
        Logger.issueReporter.reportIssue("DirectLoginManager RichAuth preLogin callback called twice")
    }
) : PreLoginCallback {

    @Volatile
    private var delegate: PreLoginCallback? = delegate

    @Volatile
    private var callbackUsed = false

    fun cancel() {
        Logger.log.d("SafePreLoginCallback", "cancel: preLogin callback")
        // A later first callback is still counted as used but reaches nothing.
        delegate = null
    }

    private fun takeDelegate(): PreLoginCallback? {
        return if (callbackUsed) {
            issueHandler()
            null
        } else {
            // The callback is marked as used even when the delegate is null, so every later call
            // goes to issueHandler.
            callbackUsed = true
            delegate
        }
    }

    override fun onPreLoginFailure(message: String?) {
        takeDelegate()?.onPreLoginFailure(message)
    }

    override fun onPreLoginSuccess() {
        takeDelegate()?.onPreLoginSuccess()
    }
}
