/*
 * Keeps the role video list and two page indexes in Compose snapshot state, so composables that
 * read them recompose when they change.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.misadex.ipspace.bathmos.rn_native.data.RoleVideo

class RoleVideoState {
    var videos by mutableStateOf(emptyList<RoleVideo>())
    /**
     * Starts at -1; only code in the same module can set it.
     */
    var currentIndex by mutableStateOf(-1)
        internal set

    var lastIndex by mutableStateOf(-1)

    fun updateRoleVideos(videos: List<RoleVideo>) {
        this.videos = videos
    }

    /** The page JS asks the swiper to turn to. */
    fun updateCurrentPage(page: Int) {
        // The requested page is stored in lastIndex only, and currentIndex is left as it was.
        lastIndex = page
    }
}
