/*
 * Reads and writes the view model's phoneNumber directly, and nothing is cached in this wrapper.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel

/**
 * Phone input property.
 */
internal class SmsPhoneProperty(private val viewModel: SmsBindViewModel) {
    fun get() = viewModel.phoneNumber
    fun set(value: String) { viewModel.phoneNumber = value }
}
