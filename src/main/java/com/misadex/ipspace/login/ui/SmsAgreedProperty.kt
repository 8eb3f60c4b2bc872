package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Privacy agreement checked property.
 */
internal class SmsAgreedProperty(private val viewModel: SmsBindViewModel) {
    /**
     * Backed directly by isPrivacyAgreed on the view model; no copy.
     */
    fun get() = viewModel.isPrivacyAgreed
    fun set(value: Boolean) { viewModel.isPrivacyAgreed = value }
}
