/*
 * Drives a surface-rendering video decoder from one or more extractors in turn. The caller repeats
 * writeSampleData, then dequeueOutputBuffer and releaseOutputBuffer, which draws the frame, and
 * calls release once at the end. The wrapper remembers the last extractor by identity, and a
 * different one restarts input. End of stream is tracked only as the endOfStream flag and is never
 * queued as a codec flag.
 */
package codec

import android.media.MediaCodec
import android.media.MediaExtractor
import logging.Diagnostics

/**
 * 视频解码器：从 extractor 读样本写入解码器，取出的帧直接渲染到 surface。
 * 读到文件尾时：循环播放则回到开头接着读；否则标记输入结束但不给解码器送结束标志，
 * 这样换一个 extractor（下一个文件）后同一个解码器还能接着解。
 */
class VideoCodecWrapper(private val codec: MediaCodec) {

    @Volatile
    private var looping = false

    @Volatile
    private var endOfStream = false

    private var lastExtractor: MediaExtractor? = null
    private var released = false

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /**
     * 当前 extractor 的样本已全部送入解码器
     */
    fun isEndOfStream(): Boolean = endOfStream

    fun writeSampleData(extractor: MediaExtractor) {
        // Comparison is by reference, so passing a new extractor object clears the previous file's
        // end flag.
        if (extractor !== lastExtractor) {
            lastExtractor = extractor
            endOfStream = false
        }
        if (endOfStream) return
        // A negative track index means no samples remain. Looping rewinds the extractor. Otherwise
        // input stops until a new extractor is passed.
        if (extractor.sampleTrackIndex < 0) {
            if (looping) {
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            } else {
                endOfStream = true
                return
            }
        }
        val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        if (inputIndex < 0) return
        val buffer = codec.getInputBuffer(inputIndex)
            ?: throw IllegalStateException("no input buffer $inputIndex")
        val size = extractor.readSampleData(buffer, 0)
        // An empty read queues an empty buffer with no flags, so the decoder stays open.
        // endOfStream is set only when not looping. When looping, the extractor rewinds for the
        // next call.
        if (size < 0) {
            codec.queueInputBuffer(inputIndex, 0, 0, 0, 0)
            endOfStream = !looping
            if (looping) extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            return
        }
        codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
        extractor.advance()
    }

    /**
     * @return 输出帧下标；没有可用帧时为负数（MediaCodec.INFO_*）
     */
    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo): Int =
        codec.dequeueOutputBuffer(info, TIMEOUT_US)

    /**
     * 把帧渲染到 surface 并归还给解码器
     */
    fun releaseOutputBuffer(index: Int) {
        // Passing true renders the frame to the configured surface as it is returned.
        codec.releaseOutputBuffer(index, true)
    }

    fun release() {
        // Makes release idempotent. A failing stop is logged and release still follows.
        if (released) return
        released = true
        try {
            codec.stop()
        } catch (t: Throwable) {
            Diagnostics.logger.w("VP:VideoCodec", "stop: ", t)
        }
        codec.release()
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
    }
}
