/*
 * Streams the plaintext of a segment-encrypted file one byte at a time, decrypting it chunk by
 * chunk through SegDecryptUtil. The first read loads chunk zero, and each later chunk loads only
 * when the current ByteBuffer is drained. The end of the stream is set by the remaining byte
 * count, not by the chunk data, and close releases the decryptor.
 */
package app.util

import java.io.IOException
import logging.Logger3
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * 分段加密输入流
 */
class SegEncryptedInputStream(path: String, key: String, iv: String) : InputStream() {

    private val decryptor = SegDecryptUtil(path, key, iv)
    private val fileSize = decryptor.fileSize
    private val fileMd5 = decryptor.fileMd5
    private val chunkCount = decryptor.chunkNumber

    /**
     * read returns -1 once this reaches zero, even if the buffer still holds bytes.
     */
    private var remaining = decryptor.fileSize.toInt()

    private var chunkIndex = 0

    private lateinit var buffer: ByteBuffer

    private fun readChunk() {
        Logger3.d(TAG, "remaining = $remaining")
        try {
            val chunk = decryptor.decryptChunk(chunkIndex)
            buffer = ByteBuffer.wrap(chunk)
            Logger3.d(TAG, "buffer $buffer")
            Logger3.d(TAG, "readChunk 分块索引 = ${chunkIndex}, 分块大小 = ${chunk.size}")
            // The index advances only after a successful decrypt, so a failed chunk is retried at
            // the same index on the next read.
            chunkIndex++
        } catch (e: Exception) {
            Logger3.e(TAG, "readChunk 读取视频分块失败", e)
            throw IOException("读取视频分块失败", e)
        }
    }

    override fun read(): Int {
        if (available() <= 0) {
            Logger3.d(TAG, "文件已读取完毕")
            return -1
        }
        if (!::buffer.isInitialized) {
            readChunk()
        }
        // This equals chunkIndex < chunkCount; with 3 chunks, only indexes 0 to 2 load.
        if (!buffer.hasRemaining() && chunkIndex <= chunkCount - 1) {
            readChunk()
        }
        remaining--
        return buffer.get().toInt() and 0xFF
    }

    override fun available(): Int {
        return remaining
    }

    override fun close() {
        Logger3.d(TAG, "close 关闭解密输入流")
        decryptor.close()
        super.close()
    }

    companion object {
        private const val TAG = "SegEncryptedInputStream"

        /**
         * 判断是否是加密视频文件
         */
        @JvmStatic
        fun isValidFile(path: String): Boolean {
            // readInt takes the first four bytes as a big-endian int and throws EOFException on
            // shorter files.
            RandomAccessFile(path, "r").use { file ->
                val magic = file.readInt()
                // Encrypted files start with this magic number
                return magic == 24035
            }
        }
    }
}
