/*
 * Wraps content in the default MaterialTheme and, when running outside the layout preview, makes
 * the hosting activity's status and navigation bars transparent after each successful composition.
 */
package com.misadex.ipspace.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val paySheetTokens = PayFontScheme()

val paySheetColors = PayColorScheme()

@Composable
fun PaySheetTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Edit mode has no real activity window, so the bar setup runs only on a device.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw ClassCastException.
            configureSystemBars((view.context as Activity).window, view)
        }
    }

    MaterialTheme(
        content = content
    )
}

// Transparent status and navigation bars, with dark navigation bar icons
private fun configureSystemBars(window: Window, view: View) {
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    WindowCompat.getInsetsController(window, view).apply {
        isAppearanceLightNavigationBars = true
    }
}
