/*
 * Unselects every track, then selects the first track whose MIME type contains "video/", so the
 * extractor reads only that track. Returns that track's format, or null when no track qualifies or
 * the file has no tracks.
 */
package app.codec

import android.media.MediaExtractor
import android.media.MediaFormat
import logging.Logger

fun selectVideoTrack(extractor: MediaExtractor): MediaFormat? {
    val count = extractor.trackCount
    //  取消选择所有轨道
    for (i in 0 until count) {
        extractor.unselectTrack(i)
    }

    //  寻找有效的视频轨逻辑
    for (i in 0 until count) {
        val format = extractor.getTrackFormat(i)
        val mime = format.getString(MediaFormat.KEY_MIME)
        Logger.log.d("CodecTester", "track format: mime=$mime,format=$format")
        if (mime == null) {
            continue
        }
        if (mime.contains("video/")) {
            Logger.log.d("CodecTester", "selectVideoTrack: $i,format=$format")
            extractor.selectTrack(i)
            return format
        }
    }

    return null
}
