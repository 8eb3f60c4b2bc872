/*
 * Keeps the delete screen's Compose lambdas as fields. The activity passes themeContent to
 * setContent, and themeContent wraps screenContent, which draws deleteAccountScreen, in
 * PhoneAuthTheme.
 */
package com.misadex.ipspace.login.delete

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme

internal object DeleteAccountActivityComposables {
    @JvmField
    val screenContent: @Composable () -> Unit = {
        deleteAccountScreen()
    }
    @JvmField
    val themeContent: @Composable () -> Unit = {
        PhoneAuthTheme(
            DeleteAccountActivityComposables.screenContent
        )
    }
    /**
     * This is an empty ColumnScope lambda, so it draws nothing.
     */
    @JvmField
    val columnContent: @Composable ColumnScope.() -> Unit = {}
    /**
     * Because contentDescription is null, accessibility services treat this 24 dp icon as
     * decorative.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_account_back),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
    /**
     * Draws the same deleteAccountScreen as screenContent.
     */
    @JvmField
    val screenContentAlt: @Composable () -> Unit = {
        deleteAccountScreen()
    }
}
