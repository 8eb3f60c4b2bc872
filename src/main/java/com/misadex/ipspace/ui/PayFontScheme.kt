/*
 * Bundles the default payment-screen text styles, all at normal weight with colors at alpha 0xD9;
 * three are black and font14 is white.
 */
package com.misadex.ipspace.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

data class PayFontScheme(
    val font12: TextStyle = TextStyle(
        fontSize = 13.sp, color = Color(0xD9000000), fontWeight = FontWeight.Normal,
        lineHeight = 18.sp
    ),
    val font14: TextStyle = TextStyle(
        fontSize = 15.sp, color = Color(0xD9FFFFFF), fontWeight = FontWeight.Normal,
        lineHeight = 20.sp
    ),
    val font16: TextStyle = TextStyle(
        fontSize = 17.sp, color = Color(0xD9000000), fontWeight = FontWeight.Normal,
        lineHeight = 24.sp
    ),
    val font24: TextStyle = TextStyle(
        fontSize = 25.sp, color = Color(0xD9000000), fontWeight = FontWeight.Normal,
        lineHeight = 24.sp
    ),
)
