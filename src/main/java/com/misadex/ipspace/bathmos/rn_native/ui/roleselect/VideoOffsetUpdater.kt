/*
 * Records where a video's layout sits by storing the position of the given layout coordinates,
 * relative to the compose root, into the shared videoOffset state.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class VideoOffsetUpdater(private val videoOffset: MutableState<Offset>) {
    operator fun invoke(lc: LayoutCoordinates) =
        videoOffset.setVideoOffset(lc.positionInRoot())
}
