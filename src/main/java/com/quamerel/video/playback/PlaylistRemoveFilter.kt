/*
 * A predicate that is true for items equal to the target, meaning items with the same MediaUri
 * under PlaylistItem.equals.
 */
package com.quamerel.video.playback

internal class PlaylistRemoveFilter(private val target: PlaylistItem) : (PlaylistItem)->Boolean {
    override fun invoke(item: PlaylistItem): Boolean {
        return item == target
    }
}
