package com.misadex.ipspace.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

/**
 * Draws a thin vertical thumb at the right edge while the content is longer than the view.
 */
fun Modifier.scrollBar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    if (state.maxValue <= 0 || state.maxValue == Int.MAX_VALUE) return@drawWithContent
    val total = size.height + state.maxValue
    val thumbHeight = size.height * size.height / total
    val thumbTop = (size.height - thumbHeight) * state.value / state.maxValue
    val width = 3.dp.toPx()
    drawRoundRect(
        color = paySheetColors.handle,
        topLeft = Offset(size.width - width, thumbTop),
        size = Size(width, thumbHeight),
        cornerRadius = CornerRadius(width / 2)
    )
}
