/*
 * Records the video width in shared state once and leaves it unchanged after that.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

internal class VideoWidthUpdater(private val videoWidth: MutableState<Dp>) {
    operator fun invoke(_w: Dp) {
        with(videoWidth) {
            // Only Dp.Unspecified is replaced: after a first call with 200.dp, later calls keep
            // 200.dp.
            if (videoWidth.getVideoWidth() == Dp.Unspecified) {
                setVideoWidth(_w)
            }
        }
    }
}
