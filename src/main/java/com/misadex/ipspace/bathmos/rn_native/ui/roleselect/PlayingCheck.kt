/*
 * Tells whether the video at a fixed index is the one playing by comparing that index with the
 * selection state's currentIndex.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

internal class PlayingCheck(
    private val state: SelectionState,
    private val index: Int
) {
    /**
     * 当前 index 是否为正在播放的视频
     */
    operator fun invoke() = state.currentIndex == index

}
