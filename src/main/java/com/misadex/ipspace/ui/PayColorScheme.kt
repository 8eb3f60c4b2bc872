/*
 * Default payment-screen colors as ARGB longs; both font colors use alpha 0xD9, roughly 85%
 * opacity.
 */
package com.misadex.ipspace.ui

import androidx.compose.ui.graphics.Color

data class PayColorScheme(
    val primary: Color = Color(0xff3D43EB),
    val font: Color = Color(0xD9000000),
    val background: Color = Color(0xffFAFAFA),
    val actionButtonFont: Color = Color(0xD9FFFFFF),
    val handle: Color = Color(0xffD8D8D8)
)
