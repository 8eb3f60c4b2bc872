package video

import android.content.Context
import android.media.MediaDataSource
import app.media.crypto.CipherData
import app.media.crypto.DecryptedFileDataSource
import app.media.crypto.SegEncryptedMediaDataSource
import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.httpapi.request.GetWallpaperSecKeReq
import com.wx.desktop.core.util.ContextUtil
import java.io.IOException

/**
 * The media source of a role's encrypted wallpaper video for a MediaPlayer: [init] asks the server
 * for the role's key and opens the file with it (segment by segment, or decrypted whole).
 */
class VideoRenderer(
    private val context: Context,
    private val path: String,
    private val roleId: Int
) : MediaDataSource() {

    private var source: MediaDataSource? = null

    /** Throws when the key is missing or the file cannot be opened. */
    suspend fun init() {
        val rsp = ContextUtil.getInitializer().getHttpApi().getWallpaperSecKey(GetWallpaperSecKeReq(roleId))
        val key = rsp.secKey
        val iv = rsp.iv
        if (key.isNullOrEmpty() || iv.isNullOrEmpty()) {
            throw DataNotFoundException("no video key for role $roleId")
        }
        source = if (SegEncryptedMediaDataSource.isEncryptedFile(path)) {
            SegEncryptedMediaDataSource(path, key, iv)
        } else {
            DecryptedFileDataSource(context, path, CipherData(key, iv)).also { it.load() }
        }
    }

    /** True once [init] has opened the video and until [close]. */
    fun isReady(): Boolean = source != null

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int =
        (source ?: throw IOException("video source not opened")).readAt(position, buffer, offset, size)

    override fun getSize(): Long = (source ?: throw IOException("video source not opened")).size

    override fun close() {
        source?.close()
        source = null
    }
}
