/*
 * Describes where a video lives and opens it as a MediaExtractor. The description is a path, a
 * source kind (app asset, internal files directory or external app files directory) and optional
 * cipher data. openExtractor resolves the path for the kind and checks that the file exists. Plain
 * files are opened through a read-only descriptor and assets through an asset descriptor. Files
 * with cipher data go through a custom MediaDataSource, decrypted per chunk on each read when
 * segment-encrypted, otherwise decrypted fully into memory first. Opening does disk I/O and
 * decryption, so it runs on a worker thread.
 */
package app.media.crypto

import android.content.Context
import android.media.MediaDataSource
import android.media.MediaExtractor
import android.os.ParcelFileDescriptor
import androidx.annotation.WorkerThread
import app.util.StringUtil
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class MediaUri {

    /**
     * Set only by the init methods. A bare MediaUri() keeps a null path and kind 0 (asset), so
     * openExtractor fails at path!!.
     */
    var path: String? = null
        private set
    var sourceType: Int = 0
        private set

    /**
     * When non-null, file sources are decrypted. Asset sources ignore it.
     */
    var cipherData: CipherData? = null


    @WorkerThread
    private fun createFromFile(path: String, encrypted: CipherData?): MediaExtractor {

        if (encrypted != null) {
            // The context here comes from Logger.appContext, not from the caller of openExtractor.
            return createEncrypted(Logger.appContext, path, encrypted)
        } else {
            val file = File(path)
            val mediaExtractor = MediaExtractor()
            try {
                // The descriptor is closed as soon as setDataSource returns; the extractor does
                // not rely on it after that.
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use {
                    mediaExtractor.setDataSource(it.fileDescriptor)
                }
            } catch (t: Throwable) {
                // Releases the native extractor on failure and rethrows as IOException with the
                // original error as cause.
                mediaExtractor.release()
                Logger.e("MediaUri", "open fd error", t)
                throw IOException("读取视频文件异常：${path}", t)
            }
            return mediaExtractor
        }
    }

    @WorkerThread
    private fun createFromAsset(context: Context, path: String): MediaExtractor {
        val mediaExtractor = MediaExtractor()
        try {
            context.assets.openFd(path).use { afd -> mediaExtractor.setDataSource(afd) }
        } catch (t: Throwable) {
            mediaExtractor.release()
            Logger.e("MediaUri", "open asset error", t)
            throw IOException("读取视频文件异常：${path}", t)
        }
        return mediaExtractor
    }

    @WorkerThread
    private fun createEncrypted(context: Context, path: String, cipherData: CipherData): MediaExtractor {
        val mediaExtractor = MediaExtractor()
        val t0 = System.currentTimeMillis()
        // Records whichever data source was created, so it can be closed if a later step fails.
        var openedSource: MediaDataSource? = null
        try {
            // A file too short to hold the leading marker makes this check throw, and that error
            // is wrapped below like any other.
            if (SegEncryptedMediaDataSource.isEncryptedFile(path)) {
                mediaExtractor.setDataSource(SegEncryptedMediaDataSource(path, cipherData.key, cipherData.iv).also { openedSource = it })
            } else {
                val dataSource = DecryptedFileDataSource(context, path, cipherData)
                openedSource = dataSource
                // Must precede setDataSource, because the extractor asks for the size and getSize
                // needs the decrypted buffer.
                dataSource.load()
                mediaExtractor.setDataSource(dataSource)
            }
        } catch (t: Throwable) {
            mediaExtractor.release()
            // runCatching keeps a failing close from hiding the original error.
            runCatching { openedSource?.close() }
            Logger.e("MediaUri", "open file error", t)
            throw IOException("读取视频文件异常：${path}", t)
        }
        val t1 = System.currentTimeMillis()
        Logger.d("MediaUri", "createExtractorFromEncryptedFile:  timeCost=" + (t1 - t0) + "ms")
        return mediaExtractor
    }

    @WorkerThread
    @Throws(IOException::class, IllegalStateException::class)
    fun openExtractor(context: Context): MediaExtractor {
        val path: String
        when (sourceType) {
            // Asset paths are opened as given, relative to the assets folder.
            SOURCE_ASSET -> return createFromAsset(context, this.path!!)
            SOURCE_DATA -> {
                val givenPath = this.path!!
                // A leading separator means an absolute path used as is; "clips/a.mp4" becomes
                // filesDir plus "/clips/a.mp4".
                path = if (givenPath.startsWith(File.separator)) {
                    givenPath
                } else {
                    "${context.filesDir.absolutePath}${File.separator}${this.path}"
                }

                // The existence check comes first, so a missing file gives FileNotFoundException
                // rather than a wrapped IOException.
                if (!File(path).exists()) {
                    throw FileNotFoundException("读取视频文件不存在：$path")
                }

                return createFromFile(path, cipherData)
            }
            SOURCE_MEDIA -> {
                val externalFilesDir =
                    context.getExternalFilesDir(null) ?: throw IOException("sdcard not available!! can't access file: ${this.path}")

                val givenPath = this.path!!
                path = if (givenPath.startsWith(File.separator)) {
                    givenPath
                } else {
                    "${externalFilesDir.absolutePath}${File.separator}${this.path}"
                }

                if (!File(path).exists()) {
                    throw FileNotFoundException("读取视频文件不存在：$path")
                }

                return createFromFile(path, cipherData)
            }
            else -> throw IllegalStateException("读取视频文件未知类型：$sourceType")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaUri

        // Cipher data is part of identity, so one path opened with two different keys gives two
        // unequal instances.
        if (cipherData != other.cipherData) return false
        if (path != other.path) return false
        if (sourceType != other.sourceType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cipherData?.hashCode() ?: 0
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + sourceType
        return result
    }

    override fun toString(): String {
        val type = when (sourceType) {
            SOURCE_ASSET -> "assets"
            SOURCE_DATA -> "internal"
            SOURCE_MEDIA -> "external"
            else -> "invalid_type"
        }
        return StringUtil.nullToEmpty(path) + "@" + type
    }

    private fun initAsset(path: String) {
        this.path = path
        this.sourceType = SOURCE_ASSET
    }

    private fun initExternal(path: String) {
        this.path = path
        this.sourceType = SOURCE_MEDIA
    }

    private fun initData(path: String) {
        this.path = path
        this.sourceType = SOURCE_DATA
    }

    object Factory {
        /**
         * An absolute path is a file in the app's storage, opened as it is; any other path is an asset.
         */
        fun fromPath(path: String, cipherData: CipherData? = null): MediaUri = MediaUri().apply {
            // fromPath never produces the external kind; only ofExternal does.
            if (path.startsWith(File.separator)) initData(path) else initAsset(path)
            this.cipherData = cipherData
        }
    }

    companion object {

        /**
         * These values are stored in sourceType and take part in equals, hashCode and toString.
         */
        private const val SOURCE_ASSET = 0
        private const val SOURCE_DATA = 1
        private const val SOURCE_MEDIA = 2

        fun ofAsset(filename: String, cipherData: CipherData? = null): MediaUri = MediaUri().apply {
            initAsset(filename)
            this.cipherData = cipherData
        }

        fun ofExternal(filename: String, cipherData: CipherData? = null): MediaUri = MediaUri().apply {
            initExternal(filename)
            this.cipherData = cipherData
        }
    }
}
