package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.PhoneAuthViewModel

/**
 * Close sheet action.
 */
internal class CloseSheetAction(private val viewModel: PhoneAuthViewModel) : () -> Unit {
    /**
     * Closes through the shared PhoneAuthViewModel, not the SMS view model.
     */
    override fun invoke() {
        viewModel.closeSheet()
    }
}
