/*
 * Wraps PasswordAuthPageContent in a composable lambda so the password login page can be previewed
 * without arguments.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.runtime.Composable

internal val passwordAuthPreview: @Composable() (() -> Unit) = {
    PasswordAuthPageContent()
}
