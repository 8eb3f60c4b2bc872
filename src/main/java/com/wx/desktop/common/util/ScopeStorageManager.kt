/*
 * Copies every regular file of the log folder to the public Download area, one file at a time, on
 * the IO dispatcher. It keeps no state between calls. If any insert or copy throws, the rest of
 * the files are skipped and no count is returned.
 */
package com.wx.desktop.common.util

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import logging.LoggerManager
import java.io.File

/**
 * Copies the app's log files (the logger's folder under the external files dir) to the public Download folder, in
 * "Download/<package>/log": through MediaStore under scoped storage (Android 10+), as plain files before.
 */
class ScopeStorageManager {

    /** Returns how many log files were copied. */
    suspend fun copyLogToDownload(): Int = withContext(Dispatchers.IO) {
        val context = ContextUtil.getContext()
        // Falls back to "log" when no logger config is set, the same folder DefaultLogger writes
        // to.
        val logDir = File(context.getExternalFilesDir(""), LoggerManager.config?.folderName ?: "log")
        val files = logDir.listFiles { f -> f.isFile }.orEmpty()
        val subDir = Environment.DIRECTORY_DOWNLOADS + File.separator + context.packageName + File.separator + "log"
        var copied = 0
        for (file in files) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                    put(MediaStore.Downloads.MIME_TYPE, "text/plain")
                    put(MediaStore.Downloads.RELATIVE_PATH, subDir)
                }
                // A null entry throws, so the remaining files are not copied.
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("no download entry for ${file.name}")
                context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                // Overwrite is true, so files of the same name are replaced, and copyTo creates
                // the missing parent folders.
                @Suppress("DEPRECATION")
                file.copyTo(File(Environment.getExternalStorageDirectory(), subDir + File.separator + file.name), true)
            }
            // Counts a file only after its copy finished without throwing.
            copied++
        }
        Logger3.i(TAG, "copyLogToDownload: $copied files to $subDir")
        copied
    }

    private companion object {
        const val TAG = "ScopeStorageManager"
    }
}
