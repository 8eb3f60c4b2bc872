/*
 * Holds a video track's format facts and decides whether two tracks can share a decoder by
 * comparing mime and dimensions.
 */
package com.quamerel.video.playback

import android.media.MediaFormat

/**
 * 视频轨信息。frameMs 是每帧的间隔（毫秒），durationUs 是时长（微秒）。
 */
class VideoTrackInfo(
    val index: Int,
    val mime: String,
    val width: Int,
    val height: Int,
    val durationUs: Long,
    val frameMs: Int,
    val trackFormat: MediaFormat
) {
    /**
     * For example, 1280 and 720 give "1280x720".
     */
    fun getResolution(): String = "${width}x$height"

    /**
     * 编码格式和分辨率都相同时，同一个解码器可以直接接着解下一个文件。
     */
    fun isCompatibleWith(other: VideoTrackInfo): Boolean =
        mime == other.mime && width == other.width && height == other.height

    override fun toString(): String = "VideoTrackInfo(index=$index, mime=$mime, ${getResolution()}, durationUs=$durationUs, frameMs=$frameMs)"
}
