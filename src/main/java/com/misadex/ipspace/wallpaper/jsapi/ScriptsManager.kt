/*
 * Loads wallpaper script text on Dispatchers.IO from assets, from app-specific external storage,
 * or from one fixed internal file. A missing file raises IOException. The internal file is read
 * only when its MD5 equals the value stored under LATEST_WP_FILE_MD5; a mismatch raises
 * SecurityException instead.
 */
package com.misadex.ipspace.wallpaper.jsapi

import android.content.Context
import android.text.TextUtils
import app.util.FileUtils
import app.datastore.PreferenceUtil
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ScriptsManager {

    /**
     * The single fixed location that loadInternalScript checks and reads.
     */
    fun internalScript(context: Context): File {
        return File(context.filesDir, "wp.all.js")
    }

    suspend fun loadAssetsScriptFile(context: Context, name: String): String {
        return withContext(Dispatchers.IO) {
            // use closes the stream even when reading fails, and the whole asset is decoded as
            // UTF-8.
            context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
        }
    }

    suspend fun loadExternalScript(context: Context, relativePath: String): String {
        return withContext(Dispatchers.IO) {
            if (!FileUtils.isExternalStorageMounted()) {
                throw IOException("external Storage Is NOT Available")
            }
            // The path is resolved under the app's external files directory, and directories are
            // rejected by the isFile check.
            val file = File(context.getExternalFilesDir(null), relativePath)
            if (file.exists() && file.isFile) {
                file.readText()
            } else {
                throw IOException("script not found! FilePath=$file")
            }
        }
    }

    suspend fun loadInternalScript(context: Context): String {
        return withContext(Dispatchers.IO) {
            val file = internalScript(context)
            if (file.exists() && file.isFile) {
                val fileMd5 = FileUtils.getFileMd5(file)
                val md5 = PreferenceUtil.getString("LATEST_WP_FILE_MD5", null)
                // TextUtils.equals counts two nulls as equal, and any mismatch throws before the
                // file is read.
                if (!TextUtils.equals(fileMd5, md5)) {
                    throw SecurityException("script modified!!! fileMd5=$fileMd5, md5=$md5")
                }
                file.readText()
            } else {
                throw IOException("script not found! FilePath=$file")
            }
        }
    }
}
