/*
 * Holds default login colors in a data class, so callers can replace single colors through copy or
 * named arguments.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.ui.graphics.Color

data class AuthColorScheme(
    val activate: Color = Color(0xFF2D40E9),
    val disabled: Color = Color(0x33000000),
    val label: Color = Color(0xD9000000),
    val inputContainer: Color = Color(0xFFFAFAFA),
    val panelContainer: Color = Color(0xFFF3F4F6)
)
