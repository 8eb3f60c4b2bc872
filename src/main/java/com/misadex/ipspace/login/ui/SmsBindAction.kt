/*
 * Turns SmsBindViewModel.smsBindAccount into a () -> Unit callback, and each invocation calls it
 * once.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Bind account action.
 */
internal class SmsBindAction(private val viewModel: SmsBindViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.smsBindAccount()
    }
}
