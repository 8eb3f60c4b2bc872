/*
 * Wraps SmsAuthPageContent in a composable lambda so the SMS login page can be previewed without
 * arguments.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.runtime.Composable

internal val smsAuthPreview: @Composable() (() -> Unit) = {
    SmsAuthPageContent()
}
