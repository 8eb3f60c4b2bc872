/*
 * Reads and writes the view model's authCode directly, so the value lives only in the view model.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Verification code input property.
 */
internal class SmsAuthCodeProperty(private val viewModel: SmsBindViewModel) {
    fun get() = viewModel.authCode
    fun set(value: String) { viewModel.authCode = value }
}
