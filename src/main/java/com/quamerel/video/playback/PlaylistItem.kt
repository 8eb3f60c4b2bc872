/*
 * A playlist entry whose equality and hash come entirely from its MediaUri, so two items with
 * equal URIs count as the same entry.
 */
package com.quamerel.video.playback

import app.media.crypto.MediaUri

class PlaylistItem(val mediaUri: MediaUri ) {

    fun getFileName() : String {
        val path = mediaUri.path
        return if(path != null) {
            // The text after the last slash; with no slash lastIndexOf gives -1, so the whole path
            // is returned.
            path.substring(path.lastIndexOf("/") + 1)
        } else {
            ""
        }
    }

    override fun toString(): String {
        return getFileName()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaylistItem) return false

        if (mediaUri != other.mediaUri) return false

        return true
    }

    override fun hashCode(): Int {
        return mediaUri.hashCode()
    }

}
