/*
 * Groups default login text styles; only the placeholder sets a color, while the others set just
 * size and line height.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Each size is one sp above its name, e.g. font12 is 13sp; inputPlaceholder is derived from
 * font16, so it follows an overridden font16.
 */
data class AuthTextStyle(
    val font12: TextStyle = TextStyle(fontSize = 13.sp, lineHeight = 16.sp),
    val font14: TextStyle = TextStyle(fontSize = 15.sp, lineHeight = 20.sp),
    val font16: TextStyle = TextStyle(fontSize = 17.sp, lineHeight = 21.sp),
    val font18: TextStyle = TextStyle(fontSize = 19.sp, lineHeight = 23.sp),
    val font24: TextStyle = TextStyle(fontSize = 25.sp, lineHeight = 32.sp),
    val inputPlaceholder: TextStyle = font16.copy(color = Color(0x4D000000))
)
