/*
 * Wraps the password view model's authPasswordCode in a get/set pair, so callers reach it without
 * holding the view model.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.viewmodel.PasswordLoginViewModel

class AuthPasswordCodeRef(
    private val viewModel: PasswordLoginViewModel
) {
    fun get(): String {
        return viewModel.authPasswordCode
    }
    fun set(newVal: String) {
        viewModel.authPasswordCode = newVal
    }
}
