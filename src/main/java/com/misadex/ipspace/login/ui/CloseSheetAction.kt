/*
 * Packages the view model's closeLoginSheet call as a no-argument function object that can be
 * passed as a callback.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.PhoneAuthViewModel

class CloseSheetAction(
    private val viewModel: PhoneAuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeLoginSheet()
    }
}
