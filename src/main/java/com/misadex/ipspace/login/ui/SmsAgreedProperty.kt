package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Privacy agreement checked property.
 */
internal class SmsAgreedProperty(private val viewModel: SmsBindViewModel) {
    /**
     * Backed directly by the view model's agreed flag; no copy.
     */
    fun get() = viewModel.isChecked()
    fun set(value: Boolean) { viewModel.setChecked(value) }
}
