/*
 * Collects shared sizes, shapes, colors, text styles and a brush for the phone auth screens, plus
 * a Material theme wrapper. Composables read these top-level values directly, so changing one
 * restyles every screen that uses it.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp

val cornerRadiusLarge = 24.dp

private val cornerRadiusTop = 24.dp

val topCornerShape =  RoundedCornerShape(topStart = cornerRadiusTop, topEnd = cornerRadiusTop)

val customColors = AuthColorScheme()

val textStyles = AuthTextStyle()

val spanStyle = SpanStyle(color = Color(0xFF2D40E9))

/**
 * The integer overload is a percentage of the shorter side, so each end becomes fully round.
 */
val pillShape = RoundedCornerShape(100)

val cardShape = RoundedCornerShape(8.dp)

val shadowModifier = Modifier.shadow(
    elevation = 0.33.dp,
    shape = cardShape,
)

val paddingSmall = 20.dp

// 312
val contentWidth = 312.dp

// 50
val buttonHeight = 50.dp

// Size of the clear-text and password-visibility icons
val iconSize = 24.dp

val gradientBrush = Brush.verticalGradient(
    colors = listOf(
        Color.Transparent,
        Color(0xCC000000)
    )
)

@Composable
fun PhoneAuthTheme(content: @Composable () -> Unit) {
    // Only the primary color is overridden, and it matches spanStyle. Every other color keeps the
    // lightColorScheme default.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Color(0xFF2D40E9)
        ),
        content = content
    )
}
