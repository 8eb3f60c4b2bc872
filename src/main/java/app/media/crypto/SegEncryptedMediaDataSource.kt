/*
 * Gives Android media APIs random access to a file encrypted in fixed-size segments.
 * SegDecryptUtil supplies segment size, segment count and total size, and decrypts one segment by
 * index. Each readAt maps its byte range to a segment range, decrypts those segments into buffers,
 * then copies the requested slice out. Nothing is cached across reads: every call clears the
 * buffers and decrypts again.
 */
package app.media.crypto

import android.media.MediaDataSource
import app.util.SegDecryptUtil
import logging.Logger
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

class SegEncryptedMediaDataSource @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchPaddingException::class)
constructor(path: String, key: String, iv: String) : MediaDataSource() {

    private val segmentSize: Int
    private val segmentCount: Int
    private val decoder: SegDecryptUtil = SegDecryptUtil(path, key, iv)
    private val keyId: String
    private val buffers: MutableList<ByteBuffer> = ArrayList()

    init {
        segmentSize = decoder.chunkSize
        segmentCount = decoder.chunkNumber
        keyId = decoder.fileMd5
    }


    private fun segmentsFor(position: Long, size: Int): SegmentRange {
        // Example with segment size 1000: position 1500 and size 800 give segments 1 to 2, taking
        // bytes 500..999 of segment 1 and 0..299 of segment 2.
        val startIn = (position / segmentSize).toInt()
        val endIn = ((position + size) / segmentSize).toInt()
        val startOff = (position % segmentSize).toInt()
        val endOff = ((position + size) % segmentSize).toInt()

        // a read reaching past the last segment ends at the full size of the last one
        val segRange = if (endIn == segmentCount) {
            // Here the end offset is a full segment, so the last segment is read to its limit
            // instead of taking zero bytes from a segment that does not exist.
            SegmentRange(startIn, endIn - 1, startOff, segmentSize)
        } else {
            SegmentRange(startIn, endIn, startOff, endOff)
        }
        Logger.d("SegEncryptedMediaSource", "startIn: $startIn, endIn: ${segRange.endSegment}, startOff: $startOff, endOff: ${segRange.endOffset}")
        return segRange
    }


    @Throws(IOException::class)
    override fun close() {
        Logger.d("SegEncryptedMediaSource", "close")
        // Buffers are cleared before the decoder is closed.
        buffers.clear()
        decoder.close()
    }

    private fun copySegments(range: SegmentRange, output: ByteArray?) {
        val outBuffer = ByteBuffer.wrap(output)

        val count = buffers.size

        for (i in buffers.indices) {
            val buffer = buffers[i]
            // A range inside one segment takes startOffset up to endOffset and stops.
            if (range.startSegment == range.endSegment) {

                (buffer as Buffer).position(range.startOffset)
                (buffer as Buffer).limit(range.endOffset)
                outBuffer.put(buffer)

                break
            }

            // With several segments, the first is read from startOffset to its end, the last from
            // 0 to endOffset, and the ones between in full.
            if (i == 0) {
                (buffer as Buffer).position(range.startOffset)
                (buffer as Buffer).limit(buffer.capacity())
            }

            if (i == count - 1) {
                (buffer as Buffer).position(0)
                (buffer as Buffer).limit(range.endOffset)
            }
            outBuffer.put(buffer)
        }
    }

    @Throws(IOException::class)
    private fun updateBuffers(range: SegmentRange) {
        // Drops the previous read's segments, so each call decrypts every segment it touches.
        buffers.clear()

        for (i in range.startSegment..range.endSegment) {
            val chunk = decoder.decryptChunk(i)
            Logger.d("SegEncryptedMediaSource", "updateBuffers 视频分块索引 = $i, 分块大小 = ${chunk.size}")
            val chunkBuffer = ByteBuffer.wrap(chunk)
            buffers.add(chunkBuffer)
        }

    }

    override fun getSize(): Long {
        return decoder.fileSize
    }

    @Throws(IOException::class)
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {

        if (position < 0) {
            throw IOException("position cannot be negative")
        }
        val totalSize = getSize()
        // Returning -1 tells the media framework that the end of the stream has been reached.
        if (position >= totalSize) {
            return -1
        }
        // A size larger than the whole file is rejected before it is clamped below.
        if (size > totalSize) {
            throw IOException("size is too large, max size is $totalSize")
        }
        Logger.d("SegEncryptedMediaSource", "readAt position : $position, readAt size: $size")
        // Clamps at the end of the file: total 10000, position 9500 and size 1000 read 500 bytes.
        val readSize = minOf(size.toLong(), totalSize - position).toInt()
        val range = segmentsFor(position, readSize)

        updateBuffers(range)

        // The slice is built in a fresh array because copySegments always writes from index 0; it
        // is then copied to the caller's buffer at offset.
        val data = ByteArray(readSize)
        copySegments(range, data)
        System.arraycopy(data, 0, buffer, offset, readSize)

        return readSize
    }

    /**
     * Segment indices are inclusive at both ends. startOffset is the first byte taken from the
     * first segment and endOffset the exclusive limit in the last one.
     */
    inner class SegmentRange(val startSegment: Int, val endSegment: Int, val startOffset: Int, val endOffset: Int)

    companion object {

        // segment-encrypted files are recognised by the int at their start
        @Throws(IOException::class)
        fun isEncryptedFile(path: String): Boolean {
            // readInt reads the first four bytes as a big-endian int and throws EOFException for
            // shorter files.
            val readInt = RandomAccessFile(path, "r").use { it.readInt() }
            return readInt == 24035
        }
    }
}
