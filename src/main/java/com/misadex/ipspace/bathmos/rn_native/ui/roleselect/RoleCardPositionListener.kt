/*
 * Forwards layout coordinates to the optional handler only when the isVideoPlaying flag fixed at
 * construction is true; otherwise each call is ignored.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.ui.layout.LayoutCoordinates

private class RoleCardPositionListener(
    private val isVideoPlaying: Boolean,
    private val onPositionChanged: ((LayoutCoordinates) -> Unit)?
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (!isVideoPlaying) return
        onPositionChanged?.invoke(coordinates)
    }
}
