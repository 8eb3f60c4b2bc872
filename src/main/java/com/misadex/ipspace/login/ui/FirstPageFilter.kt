/*
 * Suspending String-to-Boolean function whose answer is whatever the view model's getFirstPage
 * returns, whichever phone string is passed.
 */
package com.misadex.ipspace.login.ui

import com.misadex.ipspace.login.logic.PhoneAuthViewModel

class FirstPageFilter(
    private val viewModel: PhoneAuthViewModel
) : suspend (String) -> Boolean {
    override suspend fun invoke(phone: String): Boolean {
        return viewModel.getFirstPage()
    }
}
