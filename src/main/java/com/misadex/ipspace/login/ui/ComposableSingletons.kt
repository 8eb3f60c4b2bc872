/*
 * Keeps composable lambdas as fields of two objects, so each lambda is built once and reused. For
 * the delete-account page, the themed lambda renders deleteAccountPage inside PhoneAuthTheme, and
 * deleteAccountPageContent renders the same page without the theme. For the phone-auth page,
 * sampleButton passes buttonText as the content of its Button.
 */
package com.misadex.ipspace.login.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme

/**
 * 注销账户页面使用的可组合 lambda
 */
internal object DeleteAccountActivityComposables {
    val deleteAccountPage: @Composable () -> Unit = {
        DeleteAccountPage()
    }

    /**
     * The page is composed inside PhoneAuthTheme.
     */
    val themedDeleteAccountPage: @Composable () -> Unit = {
        PhoneAuthTheme(deleteAccountPage)
    }

    /**
     * An empty ColumnScope body for places that need column content but should show nothing.
     */
    val emptyColumnContent: @Composable ColumnScope.() -> Unit = {}

    /**
     * A 24dp back arrow with a null contentDescription, so accessibility services treat it as
     * decorative.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_back_arrow_with_dash),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }

    val deleteAccountPageContent: @Composable () -> Unit = {
        DeleteAccountPage()
    }
}

/**
 * 手机号认证页面使用的可组合 lambda
 */
internal object PhoneAuthPageComposables {
    /**
     * The RowScope receiver matches the type of Button's content parameter, so this lambda can be
     * passed directly.
     */
    val buttonText: @Composable RowScope.() -> Unit = {
        Text("whatever text")
    }

    /**
     * The empty onClick means a tap does nothing; the button is fixed at 100dp tall.
     */
    val sampleButton: @Composable () -> Unit = {
        Button(
            onClick = {},
            modifier = Modifier.height(100.dp),
            content = buttonText,
        )
    }
}
