/*
 * Opens a playlist item's media source and picks its first video track. It returns the open
 * extractor together with that track's size, duration, frame interval and format, bundled in
 * PreparedMediaInfo. While selecting the track, prepare still owns the extractor: on any failure
 * it releases the extractor and rethrows, and on success ownership passes to the caller. Both
 * public methods do blocking I/O and are marked for worker threads.
 */
package com.quamerel.video.playback

import android.media.MediaExtractor
import android.media.MediaFormat
import androidx.annotation.WorkerThread
import java.io.IOException
import java.security.InvalidParameterException

import com.wx.desktop.core.util.ContextUtil
import logging.AppGlobals.logger

class MediaParser(private val playerManager: PlayerManager) {

    @WorkerThread
    private fun selectVideoTrack(extractor: MediaExtractor): VideoTrackInfo {
        val num = extractor.trackCount

        //unselect all tracks first
        for (index in 0 until num) {
            extractor.unselectTrack(index)
        }

        for (index in 0 until num) {
            val trackFormat = extractor.getTrackFormat(index)

            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            // KEY_DURATION may be absent on any track; a missing duration is read as 0.
            val duration = if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) trackFormat.getLong(MediaFormat.KEY_DURATION) else 0L
            logger.d("VP:MediaParser", "track format: mime=$mime,format=$trackFormat")
            if (mime?.startsWith("video/") == true) {
                logger.d("VP:MediaParser", "selectVideoTrack: $index,format=$trackFormat")
                val width: Int
                val height: Int
                try {
                    width = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
                    height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)
                } catch (t: Throwable) {
                    logger.e("VP:MediaParser", "loadVideoFormatInfo: can not read video size info, $t")
                    // The original failure is rethrown as InvalidParameterException so that
                    // prepare releases the extractor.
                    throw InvalidParameterException("loadVideoFormatInfo: can not read video size info, ${t.message}")
                }

                // The track is selected only after its size has been read, so a failing track
                // leaves no track selected.
                extractor.selectTrack(index)

                // load video frame rate
                var frameRateMs = 33
                // frameRateMs is the frame interval in whole ms, found by integer division: 24 fps
                // gives 41, 60 fps gives 16, and a missing, non-positive or unreadable rate keeps
                // 33.
                try {
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        val frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                        if (frameRate > 0) {
                            frameRateMs = 1000 / frameRate
                            logger.i("VP:MediaParser", "set frameRate=$frameRateMs")
                        }
                    }
                } catch (t: Throwable) {
                    logger.w("VP:MediaParser", "init frameRate: use default 30 fps. ${t.message}")
                }

                return VideoTrackInfo(index, mime, width, height, duration, frameRateMs, trackFormat)
            }
        }
        throw InvalidParameterException("loadVideoFormatInfo: video track not found!")
    }

    @WorkerThread
    @Throws(IOException::class)
    fun prepare(mediaItem: PlaylistItem) : PreparedMediaInfo {
        val extractor = mediaItem.mediaUri.openExtractor(ContextUtil.getContext())
        val videoTrackInfo = try {
            selectVideoTrack(extractor) //TODO 目前假设视频文件中只存在一个video track
        } catch (t: Throwable) {
            // The extractor is released only on failure; on success it goes to the caller inside
            // PreparedMediaInfo.
            extractor.release()
            throw t
        }
        logger.d("VP:MediaParser", "prepare: done $mediaItem")
        return PreparedMediaInfo(mediaItem, extractor, videoTrackInfo)
    }

    @WorkerThread
    @Throws(IOException::class)
    fun prepareCurrent() : PreparedMediaInfo {
        return prepare(playerManager.playlist.getCurrent())
    }

}
