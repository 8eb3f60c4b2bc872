/*
 * Serves an encrypted local file to Android media APIs by decrypting the whole file into one
 * in-memory ByteBuffer and answering random-access reads from it. load() must run before getSize()
 * or readAt(). close() drops the buffer and makes later reads fail.
 */
package app.media.crypto

import android.content.Context
import android.media.MediaDataSource
import app.util.AesUtil
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * 读取本地文件, 传进来的是本地加密文件的path
 * 解密文件在buffer中,当全部读完后, 在内存中生成解密文件.
 */
class DecryptedFileDataSource(
    private val context: Context,
    private val path: String,
    private val cipherData: CipherData
) : MediaDataSource() {

    private var buffer: ByteBuffer? = null

    private val tag = "VP:EcDataSource${isLoaded()}"

    private var closed: Boolean = false

    fun isLoaded(): Boolean {
        return buffer != null
    }

    @Throws(IOException::class)
    override fun close() {
        Logger.i(tag, "close")
        closed = true
        buffer = null
    }

    @Throws(Exception::class)
    fun load() {
        // Later calls keep the already decrypted buffer instead of decrypting again.
        if (buffer != null) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            throw FileNotFoundException("file not found:path=$path")
        }
        Logger.d(tag, "loadData start $path")
        buffer = AesUtil.decryptFile(file, cipherData.key, cipherData.iv)
        Logger.d(tag, "loadData done")
    }

    @Throws(IOException::class)
    override fun getSize(): Long {
        // Before load() the buffer is null, so this throws NullPointerException.
        val ret = buffer!!.capacity().toLong()
        Logger.d(tag, "getSize()=$ret")
        return ret
    }

    @Throws(IOException::class)
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (this.buffer == null || closed) {
            throw IOException("no data available")
        }
        // A position equal to the capacity passes this check and reads zero bytes.
        if (position > this.buffer!!.capacity()) {
            throw IOException("position over capacity.")
        }

        (this.buffer!! as Buffer).position(position.toInt())
        var readSize = size
        // Clamps to what is left: with capacity 100, position 90 and size 32, only 10 bytes are
        // copied.
        if (this.buffer!!.remaining() < size) {
            readSize = this.buffer!!.remaining()
        }

        this.buffer!!.get(buffer, offset, readSize)

        return readSize
    }

}
