/*
 * Decrypts a file stored as separately AES-encrypted chunks, one chunk at a time on request.
 * Construction first checks the leading flag and the 16-character key and IV. It then opens the
 * file and lets Header read the fixed-order header, which fills the chunk map and records where
 * the data area starts in dataOffset. The last init block builds one AES/CBC decryptor and copies
 * the parsed header values into the public properties. Callers then call decryptChunk by chunk
 * index as often as needed and call close to release the file.
 */
package app.util

import logging.Logger3
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.properties.Delegates

/**
 * 分块解密类
 * @property path String 文件路径
 * @property key String 对称秘钥
 * @property iv String 初始化向量
 */
class SegDecryptUtil(path: String, key: String, iv: String) {
    /**
     * One chunk-map record: encAddress is the chunk's offset from the start of the data area, and
     * size is its encrypted length in bytes.
     */
    inner class MapEntry(
        private val address: Long,
        val encAddress: Long,
        val size: Int,
    )

    inner class Header {
        /**
         * Each notNull field throws IllegalStateException if it is read before parseHeader has
         * reached the step that sets it.
         */
        private var headerSize by Delegates.notNull<Int>()
        private var mapTableSize by Delegates.notNull<Int>()
        private var encryptedFileSize by Delegates.notNull<Long>()

        var fileSize by Delegates.notNull<Long>()
        var chunkSize by Delegates.notNull<Int>()
        var chunkNumber by Delegates.notNull<Int>()

        lateinit var mapTable: List<MapEntry>
        lateinit var fileMd5: String

        private fun parseChunkNumber() {
            chunkNumber = file.readInt()
            Logger3.d(TAG, "parseChunkNumber: $chunkNumber")
        }

        private fun parseChunkSize() {
            chunkSize = file.readInt()
            Logger3.d(TAG, "parseChunkSize: $chunkSize")
        }

        /**
         * Each record takes 20 bytes, two longs and an int read big-endian like RandomAccessFile;
         * a 60-byte table yields three entries, and a length that is not a multiple of 20 makes
         * the last read throw BufferUnderflowException.
         */
        private fun parseMapEntries(rawTable: ByteArray): List<MapEntry> {
            val entries = mutableListOf<MapEntry>()
            val buffer = ByteBuffer.wrap(rawTable)
            while (buffer.hasRemaining()) {
                val address = buffer.long
                val encryptedAddress = buffer.long
                val size = buffer.int
                Logger3.d(TAG, "address: $address, encAddress: $encryptedAddress, size: $size")
                entries += MapEntry(address, encryptedAddress, size)
            }
            return entries
        }

        private fun readMapTable(size: Int) {
            val rawTable = ByteArray(size)
            file.read(rawTable)
            mapTable = parseMapEntries(rawTable)
        }

        private fun parseMapTableSize() {
            mapTableSize = file.readInt()
            Logger3.d(TAG, "parseMapTableSize: $mapTableSize")
        }

        private fun parseEncryptedFileSize() {
            encryptedFileSize = file.readLong()
            // 数据部分开始的地方
            dataOffset = file.filePointer
            Logger3.d(TAG, "parseEncryptedFileSize: $encryptedFileSize")
        }

        private fun parseFileMd5() {
            // The digest is stored as 32 bytes of text and decoded as UTF-8.
            val md5 = ByteArray(32)
            file.read(md5)
            fileMd5 = md5.decodeToString()
            Logger3.d(TAG, "parseFileMd5: $fileMd5")
        }

        private fun parseFileSize() {
            fileSize = file.readLong()
            Logger3.d(TAG, "parseFileSize: $fileSize")
        }

        private fun checkFlag() {
            val flag = file.readInt()
            Logger3.d(TAG, "parseFlag: $flag")
            if (flag != FLAG) throw IllegalArgumentException("此文件不是分块加密文件，无法解密！")
        }

        /**
         *  Seg(4)|Header Size(4)|文件大小(8)|MD5(32)|chunkSize(4)|CHUNK_NUM(4)|CryMap大小(4)|CryMap(n)|文件区长度(8)|文件区(n)
         *
         */
        private fun parseHeader() {
            // The calls must stay in this order because each one reads the next field from where
            // the previous one left the file pointer, and readMapTable needs the mapTableSize read
            // just before it.
            checkFlag()
            parseHeaderSize()
            parseFileSize()
            parseFileMd5()
            parseChunkSize()
            parseChunkNumber()
            parseMapTableSize()
            readMapTable(mapTableSize)
            parseEncryptedFileSize()
        }

        private fun parseHeaderSize() {
            headerSize = file.readInt()
            Logger3.d(TAG, "parseHeaderSize: $headerSize")
        }

        init {
            parseHeader()
        }
    }

    /**
     * Declared before header so its zero initializer runs first; placed after header, it would
     * overwrite the offset that parseEncryptedFileSize sets while Header is being built.
     */
    private var dataOffset: Long = 0

    init {
        // Opens its own handle to test the flag before the main handle exists, so a wrong file
        // fails without leaving a handle open.
        if (!isChunkedFile(path))
            throw IllegalArgumentException("此文件不是分块加密文件，无法解密！")

        if (key.length != 16 || iv.length != 16)
            throw IllegalArgumentException("key和iv长度必须为16")
    }

    private val file = RandomAccessFile(path, "r")

    /**
     * If parsing fails, the file that is already open is closed before the error propagates,
     * because the caller never receives an object to close.
     */
    private val header = try {
        Header()
    } catch (e: Throwable) {
        file.close()
        throw e
    }

    var fileSize: Long
        private set
    var fileMd5: String
        private set
    var chunkSize: Int
        private set
    var chunkNumber: Int
        private set

    private var mapTable: List<MapEntry>

    private val blockSize: Int
    private val buffer: ByteArray
    private val keySpec: SecretKeySpec
    private val ivSpec: IvParameterSpec
    private val cipher: Cipher

    fun close() {
        Logger3.d(TAG, "close")
        file.close()
    }

    /**
     * Seeks to dataOffset + encAddress, so dataOffset 100 and encAddress 40 give 140. It reads
     * size bytes into buffer, copies exactly those bytes and decrypts them. An index outside the
     * map throws IndexOutOfBoundsException.
     */
    fun decryptChunk(position: Int): ByteArray {
        val encryptedChunk = mapTable[position]
        val address = encryptedChunk.encAddress
        val size = encryptedChunk.size

        file.seek(dataOffset + address)
        file.read(buffer, 0, size)

        val output = buffer.sliceArray(0 until size)

        // doFinal returns the cipher to its just-initialized state, so each chunk is decrypted on
        // its own with the same IV and has its PKCS7 padding removed.
        return cipher.doFinal(output)
    }

    init {
        // Placeholders keep the properties assigned until the header values are copied in at the
        // end of this block.
        fileSize = -1
        fileMd5 = ""
        chunkSize = CHUNK_SIZE
        chunkNumber = -1

        blockSize = 16
        // Sized from the CHUNK_SIZE constant plus one AES block, 524288 + 16 = 524304 bytes,
        // because padding can make an encrypted chunk up to one block longer than its plain chunk.
        buffer = ByteArray(chunkSize + blockSize)

        keySpec = SecretKeySpec(key.encodeToByteArray(), "AES")
        ivSpec = IvParameterSpec(iv.encodeToByteArray())
        cipher = try {
            Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
                init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e: Throwable) {
            file.close()
            throw e
        }

        fileSize = header.fileSize
        chunkSize = header.chunkSize
        mapTable = header.mapTable
        fileMd5 = header.fileMd5
        chunkNumber = header.chunkNumber
    }

    companion object {
        private const val TAG = "SegDecryptUtil"

        // flag at the start of a chunk-encrypted file
        private const val FLAG = 24035

        private const val CHUNK_SIZE = 524288

        /**
         * Reads only the first four bytes as a big-endian int; a file shorter than four bytes
         * makes readInt throw EOFException rather than returning false.
         */
        fun isChunkedFile(path: String): Boolean =
            RandomAccessFile(path, "r").use {
                return it.readInt() == FLAG
            }
    }
}
