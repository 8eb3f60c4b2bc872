/*
 * Provides a shared no-op ColumnScope content lambda for layouts that need an empty slot.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object PhoneAuthPanelLayoutLambdas {
    // 空内容
    val emptyColumnContent: @Composable ColumnScope.() -> Unit = {}
}
