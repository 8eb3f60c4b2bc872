/*
 * Adapts SmsBindViewModel's send-code request into a no-argument function value for () -> Unit
 * callbacks.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Send verification code action.
 */
internal class SendSmsCodeAction(private val viewModel: SmsBindViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.sendSmsAuthCode()
    }
}
