/*
 * Draw callback filling the entire DrawScope area with the paySheetColors background, corners
 * rounded.
 */
package com.misadex.ipspace.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object PaymentHeaderRoundedBackground : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Pixel radius, applied equally on both corner axes.
            val radius = 100f
            drawRoundRect(
                color = paySheetColors.background,
                cornerRadius = CornerRadius(radius)
            )
        }
    }
}
