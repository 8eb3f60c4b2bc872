/*
 * A predicate that is true for playlist items whose MediaUri has the same path and source type as
 * the given one; other MediaUri fields are not compared.
 */
package com.quamerel.video.playback

import app.media.crypto.MediaUri

internal class MediaFileFilter(private val mediaUri: MediaUri): (PlaylistItem)->Boolean {
    override fun invoke(item: PlaylistItem): Boolean {
        return item.mediaUri.path == mediaUri.path && item.mediaUri.sourceType == mediaUri.sourceType
    }
}
