/*
 * Holds a draw-behind lambda that fills its whole draw area with a translucent black rounded
 * rectangle.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

val SheetHeaderDraw = { drawBehind: DrawScope ->
    drawBehind.drawRoundRect(
        color = Color(0x33_00_00_00),
        cornerRadius = CornerRadius(100f)
    )
}
