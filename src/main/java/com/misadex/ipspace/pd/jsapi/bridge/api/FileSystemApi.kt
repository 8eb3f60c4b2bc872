/*
 * Stateless top-level helpers for file access, preference strings, display size and language code.
 * Several of them catch any Throwable, log it with Logger3 under TAG and return a neutral value
 * such as false, an empty string or null instead of throwing. The display-size getters rely on !!,
 * and afsGetExternalFilesDirPath throws when no external files directory exists, so those can
 * raise to the caller.
 */
package com.misadex.ipspace.pd.jsapi.bridge.api

import android.view.WindowManager
import app.datastore.PreferenceUtil
import app.util.FileUtils
import com.wx.desktop.common.util.ConfigSpUtils
import com.wx.desktop.common.util.LanguageHelper
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import java.io.File
import java.io.FileNotFoundException

private const val TAG = "FileSystemApi"

/**
 * Copies only when the source exists and is a regular file; copyTo overwrites an existing target
 * and creates missing parent folders, and any failure is logged and yields false.
 */
fun afsCopyFile(fromPath: String, toPath: String): Boolean {
    val from = File(fromPath)
    if (!from.exists() || !from.isFile) {
        Logger3.warn(TAG, "copyFile: fromPath is not exists or not file, exist: ${from.exists()}")
        return false
    }

    var suc = false
    try {
        val to = File(toPath)
        from.copyTo(to, overwrite = true)
        suc = true
    } catch (t: Throwable) {
        Logger3.debug("FileSystemApi", "copyFile: ", t)
    }
    return suc
}

fun afsDeleteFile(filePath: String): Boolean {
    return FileUtils.deleteFile(filePath)
}

fun afsDeleteFolder(filePath: String): Boolean {
    return FileUtils.deleteDirectory(filePath)
}

fun afsGetAppScopeDir(): String? {
    try {
        // filesDir may come back null; that case and any exception both make the function return
        // null.
        return ContextUtil.getApplication().filesDir?.absolutePath
    } catch (e: Throwable) {
        Logger3.error(TAG, "storageApiGetAppScopeDir: ", e)
    }
    return null
}

fun afsGetConfigSpString(key: String): String {
    var v = ""
    try {
        // A missing key and a failed read both give an empty string, so callers cannot tell them
        // apart.
        v = ConfigSpUtils.getConfigStore().getString(key, "")
    } catch (t: Throwable) {
        Logger3.error(TAG, "afsGetConfigSpString: ", t)
    }
    return v
}

/**
 * Height of the default display in pixels; !! throws if no WindowManager service is returned.
 */
fun afsGetDefaultDisplayHeight(): Int {
    return ContextUtil.getApplication().getSystemService(WindowManager::class.java)!!.defaultDisplay.height

}

fun afsGetDefaultDisplayWidth(): Int {
    return ContextUtil.getApplication().getSystemService(WindowManager::class.java)!!.defaultDisplay.width

}

/**
 * This throws IllegalStateException when getExternalFilesDir returns null.
 */
fun afsGetExternalFilesDirPath(): String {
    return ContextUtil.getApplication().getExternalFilesDir(null)?.absolutePath
        ?: throw IllegalStateException("sd card not available.")
}

fun afsGetFileMd5(filePath: String): String {
    return FileUtils.getFileMd5(File(filePath)) ?: ""
}

/**
 * A missing path or a directory gives 0.0, the same as an empty file; otherwise the byte length
 * becomes a Double, e.g. 1024 bytes gives 1024.0.
 */
fun afsGetFileSize(filePath: String): Double {
    val file = File(filePath)
    if (!file.exists() || !file.isFile) {
        return 0.0
    }
    return file.length().toDouble()
}

/**
 * Counts direct entries only, files and subfolders alike; listFiles returning null, as on an I/O
 * error, gives 0.
 */
fun afsGetFoldersFileListSize(filePath: String): Int {
    val file = File(filePath)
    if (!file.exists() || !file.isDirectory) {
        return 0
    }
    return file.listFiles()?.size ?: 0
}

fun afsGetOverseaSupportLanguageCode(): String {
    return LanguageHelper.getOverseaSupportLanguageCode()
}

fun afsGetSpString(key: String): String {
    var v = ""
    try {
        v = PreferenceUtil.getString(key, "")
    } catch (e: Throwable) {
        Logger3.error(TAG, "afsGetSpString: ", e)
    }
    return v
}

fun afsIsDirectory(filePath: String): Boolean {
    return FileUtils.isDirectory(filePath)
}

fun afsIsFileExist(filePath: String): Boolean {
    return FileUtils.isFileExist(filePath)
}

/**
 * Reads with UTF-8; a missing file is logged as a warning and other failures as errors, both
 * returning an empty string.
 */
fun afsReadFileAsString(filePath: String): String {
    return try {
        File(filePath).readText()
    } catch (e: Throwable) {
        if (e is FileNotFoundException) {
            Logger3.warn(TAG, "afsReadFileAsString: not exist $filePath")
        } else {
            Logger3.error(TAG, "afsReadFileAsString: $filePath", e)
        }
        ""
    }
}

fun afsReadText(filePath: String): String {
    return FileUtils.readText(filePath)
}

fun afsSetConfigSpString(key: String, value: String) {
    // The key and value are both written to the log before storing.
    Logger3.info(TAG, "afsSetConfigSpString: key = $key, value = $value")
    try {
        ConfigSpUtils.getConfigStore().putString(key, value)
    } catch (t: Throwable) {
        Logger3.error(TAG, "afsGetConfigSpString: ", t)
    }
}

fun afsSetSpString(key: String, value: String) {
    Logger3.info(TAG, "afsSetSpString: key = $key, value = $value")
    try {
        PreferenceUtil.putString(key, value)
    } catch (e: Throwable) {
        Logger3.error(TAG, "afsSetSpString: ", e)
    }
}

/**
 * writeText replaces any existing content using UTF-8; failures such as a missing parent directory
 * return false.
 */
fun afsWriteFileContent(filePath: String, content: String): Boolean {
    return try {
        File(filePath).writeText(content)
        true
    } catch (e: Throwable) {
        Logger3.warn(TAG, "afsWriteFileContent: ", e)
        false
    }
}
