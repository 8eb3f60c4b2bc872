/*
 * A callback that removes every item equal to the target from the playlist, asks the player
 * manager to play the next item, and then calls the manager's play-start callback if one is set.
 */
package com.quamerel.video.playback

import logging.AppGlobals.logger

internal class PlaylistRemoveAction(private val playlist : Playlist, private val target: PlaylistItem) : ()->Unit {
    override fun invoke() {
        playlist.items.removeIf { it == target }
        playlist.playerManager.playNext() //播放下一项
        logger.i("VP:Playlist", "remove current item, after stop. [PlayListChanged]  ${playlist.items}")
        playlist.playerManager.getOnPlayStart()?.invoke()
    }
}
