/*
 * Get/set wrapper around the password view model's phoneNumber, so setters can update it without
 * holding the view model.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.PasswordLoginViewModel

class PhoneNumberRef(
    private val viewModel: PasswordLoginViewModel
) {
    fun get(): String {
        return viewModel.phoneNumber
    }
    fun set(newVal: String) {
        viewModel.phoneNumber = newVal
    }
}
