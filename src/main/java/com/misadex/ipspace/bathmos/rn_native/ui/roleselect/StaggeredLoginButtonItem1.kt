/*
 * Draws the login button in a staggered grid cell. The button is built from the selection state's
 * title and is faded out through alpha when state.visible is false.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

internal class StaggeredLoginButtonItem1(
    private val state: SelectionState,
    private val onLoginClick: () -> Unit,
) {

    @Composable
    operator fun LazyStaggeredGridItemScope.invoke() {
        val rect = state.title
        // Visibility becomes an alpha of 1 or 0 rather than skipping the call, so showLoginButton
        // is composed in both cases.
        val alpha = if (state.visible) 1f else 0f
        showLoginButton(rect, Modifier.alpha(alpha), onLoginClick)
    }
}
