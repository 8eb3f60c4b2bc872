/*
 * Pulls compressed samples from a MediaExtractor into a decoder and hands decoded buffers back to
 * the caller. The caller loops: writeSample to feed input, dequeueOutput to get an index,
 * getOutputBuffer to read it, and releaseOutputBuffer to return it. When isEnded turns true, the
 * caller calls release once. Looping can be toggled from another thread, and it is read each time
 * the file runs out. Input ends only by queueing a single end-of-stream buffer.
 */
package codec

import android.media.MediaCodec
import android.media.MediaExtractor
import logging.Diagnostics
import java.nio.ByteBuffer

/**
 * 音频解码器：样本写入，PCM 输出。文件读完时循环播放则回到开头，否则送结束标志，
 * 解码器输出结束标志后 isEnded 为 true。
 */
class SampleDecoder(private val codec: MediaCodec) {

    @Volatile
    private var looping = false
    private var inputEnded = false
    private var released = false

    @Volatile
    var isEnded: Boolean = false
        private set

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun writeSample(extractor: MediaExtractor) {
        if (inputEnded) return
        val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        if (inputIndex < 0) return
        val buffer = codec.getInputBuffer(inputIndex)
            ?: throw IllegalStateException("no input buffer $inputIndex")
        // When the file runs out while looping, the same input buffer is refilled from the start,
        // so no dequeued buffer is wasted.
        var size = extractor.readSampleData(buffer, 0)
        if (size < 0 && looping) {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            size = extractor.readSampleData(buffer, 0)
        }
        // This is reached when looping is off, or when even a fresh read yields nothing, as with
        // an empty file. inputEnded makes later calls return at once, so end-of-stream is queued
        // only once.
        if (size < 0) {
            inputEnded = true
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            return
        }
        codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
        extractor.advance()
    }

    /**
     * @return 输出缓冲下标；没有可用输出时为负数
     */
    fun dequeueOutput(info: MediaCodec.BufferInfo): Int {
        val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
        // An end-of-stream buffer with no data is given back right away and reported as "try
        // again". The caller therefore never receives a zero-length index to read.
        if (index >= 0 && info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            isEnded = true
            if (info.size == 0) {
                codec.releaseOutputBuffer(index, false)
                return MediaCodec.INFO_TRY_AGAIN_LATER
            }
        }
        return index
    }

    fun getOutputBuffer(index: Int): ByteBuffer =
        codec.getOutputBuffer(index) ?: throw IllegalStateException("no output buffer $index")

    fun releaseOutputBuffer(index: Int) {
        codec.releaseOutputBuffer(index, false)
    }

    fun release() {
        // A second release is ignored. A failing stop is only logged, so the codec is still
        // released.
        if (released) return
        released = true
        try {
            codec.stop()
        } catch (t: Throwable) {
            Diagnostics.logger.w("VP:SampleDecoder", "stop: ", t)
        }
        codec.release()
    }

    companion object {
        /**
         * 10 ms waits for input and output buffers, so each call returns quickly when none is
         * free.
         */
        private const val TIMEOUT_US = 10_000L
    }
}
