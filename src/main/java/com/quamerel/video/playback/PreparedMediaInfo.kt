/*
 * Bundles a playlist item with its opened extractor and track info; release frees the extractor at
 * most once and logs a failure instead of throwing it.
 */
package com.quamerel.video.playback

import android.media.MediaExtractor
import logging.Diagnostics

/**
 * 已解析好的媒体：播放列表项、已选中视频轨的 extractor 和视频轨信息。release 后 extractor 不可再用。
 */
class PreparedMediaInfo(
    val media: PlaylistItem,
    val extractor: MediaExtractor,
    val trackInfo: VideoTrackInfo
) {
    @Volatile
    private var released = false

    fun release() {
        // The volatile flag turns every later call into a no-op.
        if (released) return
        released = true
        try {
            extractor.release()
        } catch (t: Throwable) {
            Diagnostics.logger.w("VP:PreparedMediaInfo", "release: $media", t)
        }
    }

    override fun toString(): String = "PreparedMediaInfo(media=$media, track=$trackInfo)"
}
