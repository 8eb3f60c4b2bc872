/*
 * Navigation destination content that shows a full-screen loading indicator while the shared auth
 * page state has autoLogin set.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.ui.components.LoadingIndicator

class LoadingOverlay(
    private val baseUiState: AuthPageState
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        // When autoLogin is false, nothing is composed and the destination stays empty.
        if (baseUiState.autoLogin) {
            LoadingIndicator(modifier = Modifier.fillMaxSize())
        }
    }
}
