/*
 * Wraps showLogoutPageContent in a composable lambda so the logout page can be previewed without
 * arguments.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.runtime.Composable

internal val logoutPreview: @Composable() (() -> Unit) = {
    showLogoutPageContent()
}
