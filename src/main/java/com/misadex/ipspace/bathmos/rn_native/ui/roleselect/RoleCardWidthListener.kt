/*
 * Converts a measured pixel width to Dp with the given Density and passes it to the optional width
 * handler.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

private class RoleCardWidthListener(
    private val density: Density,
    private val onWidth: ((Dp) -> Unit)?
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        // Height is ignored; for example, a width of 300 px at density 2.0 becomes 150.dp.
        onWidth?.invoke(with(density) { size.width.toDp() })
    }
}
