/*
 * Top-level helpers that wrap java.io.File, FileUtils, PreferenceUtil and the ConfigSpUtils config
 * store behind simple argument and return types. Most functions catch Throwable, log it and return
 * a fallback (null, empty string, false, zero) instead of throwing, so a failure looks like a
 * default value. Each preference read and write comes in two forms, one backed by PreferenceUtil
 * and one by the config store, and a key must go through the matching pair. Long and float values
 * cross this boundary as Double.
 */
package com.misadex.ipspace.wallpaper.bridge.api

import app.datastore.PreferenceUtil
import app.util.FileUtils
import com.wx.desktop.common.util.ConfigSpUtils
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import java.io.File
import java.io.FileNotFoundException

private const val TAG: String = "FsApi"

/**
 * Null when getExternalFilesDir returns null, for example with external storage unavailable, or
 * when any step throws.
 */
fun afsGetScopeDir(): String? = try {
    ContextUtil.getApplication().getExternalFilesDir("")?.absolutePath
} catch (t: Throwable) {
    Logger3.e(TAG, "storageApiGetScopeDir: ", t)
    null
}

/**
 * Reads the whole file as UTF-8. A missing file and a read error both give an empty string, so an
 * empty file cannot be told apart from a failure.
 */
fun afsReadFileAsString(filePath: String): String = try {
    File(filePath).readText()
} catch (t: Throwable) {
    // A missing file is an expected case and is logged as a warning without the stack trace. Any
    // other error is logged with it.
    if (t is FileNotFoundException) {
        Logger3.w(TAG, "afsReadFileAsString: not exist $filePath")
    } else {
        Logger3.e(TAG, "afsReadFileAsString: $filePath", t)
    }
    ""
}

/**
 * Creates the file or overwrites it with UTF-8 text. Parent directories are not created, so a
 * missing parent makes this return false.
 */
fun afsWriteFileContent(filePath: String, content: String): Boolean = try {
    File(filePath).writeText(content)
    true
} catch (t: Throwable) {
    Logger3.w(TAG, "afsWriteFileContent: ", t)
    false
}

/**
 * Counts direct entries, files and subfolders alike, without recursing. A missing path, a plain
 * file and an unreadable folder (listFiles returns null) all give 0.
 */
fun afsGetFoldersFileListSize(filePath: String): Int {
    val folder = File(filePath)
    if (folder.exists() && folder.isDirectory()) {
        val files: Array<File?>? = folder.listFiles()
        return files?.size ?: 0
    }
    return 0
}

fun afsDeleteFolder(filePath: String): Boolean = FileUtils.deleteDirectory(filePath)

/**
 * Copies a single regular file and overwrites any existing destination. copyTo creates missing
 * parent directories. A directory or missing source is rejected before any copy starts.
 */
fun afsCopyFile(fromPath: String, toPath: String): Boolean {
    val fromFile = File(fromPath)
    if (!fromFile.exists() || !fromFile.isFile()) {
        Logger3.w(TAG, "copyFile: fromPath is not exists or not file, exist: ${fromFile.exists()}")
        return false
    }
    try {
        val dstFile = File(toPath)
        fromFile.copyTo(dstFile, true)
        return true
    } catch (e: Throwable) {
        Logger3.d(TAG, "copyFile: ", e)
    }
    return false
}

/**
 * Size in bytes as a Double, so a 1024-byte file gives 1024.0. A missing path or a directory gives
 * 0.0, the same as an empty file.
 */
fun afsGetFileSize(filePath: String): Double {
    val file = File(filePath)
    if (file.exists() && file.isFile()) {
        return file.length().toDouble()
    }
    return 0.0
}

fun afsDeleteFile(filePath: String): Boolean = FileUtils.deleteFile(filePath)

fun afsIsFileExist(filePath: String): Boolean = FileUtils.isFileExist(filePath)

fun afsIsDirectory(filePath: String): Boolean = FileUtils.isDirectory(filePath)

/**
 * Empty string when FileUtils returns no hash.
 */
fun afsGetFileMd5(filePath: String): String = FileUtils.getFileMd5(File(filePath)) ?: ""

/**
 * Each setter logs the key and value, then writes. Any exception is logged and dropped, so the
 * caller gets no sign that the write failed.
 */
fun afsSetSpInt(key: String, value: Int) {
    Logger3.i(TAG, "afsSetSpInt: key = " + key + ", value = " + value)
    try {
        PreferenceUtil.putInt(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetSpInt: ", t)
    }
}

fun afsSetConfigSpInt(key: String, value: Int) {
    Logger3.i(TAG, "afsSetConfigSpInt: key = " + key + ", value = " + value)
    try {
        ConfigSpUtils.getConfigStore().putInt(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpInt: ", t)
    }
}

/**
 * A missing key, a read failure and a stored 0 all return 0. The other afsGetSp* and
 * afsGetConfigSp* readers work the same way with their own defaults.
 */
fun afsGetSpInt(key: String): Int {
    var re = 0
    try {
        re = PreferenceUtil.getInt(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpInt: ", t)
    }
    return re
}

fun afsGetConfigSpInt(key: String): Int {
    var re = 0
    try {
        re = ConfigSpUtils.getConfigStore().getInt(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpInt: ", t)
    }
    return re
}

fun afsSetSpFloat(key: String, value: Float) {
    Logger3.i(TAG, "afsSetSpFloat: key = " + key + ", value = " + value)
    try {
        PreferenceUtil.putFloat(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetSpFloat: ", t)
    }
}

fun afsSetConfigSpFloat(key: String, value: Float) {
    Logger3.i(TAG, "afsSetConfigSpFloat: key = " + key + ", value = " + value)
    try {
        ConfigSpUtils.getConfigStore().putFloat(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpFloat: ", t)
    }
}

/**
 * The value is stored as a Float and widened, so 0.1f comes back as about 0.10000000149 rather
 * than 0.1.
 */
fun afsGetSpFloat(key: String): Double {
    var re = 0f
    try {
        re = PreferenceUtil.getFloat(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpFloat: ", t)
    }
    return re.toDouble()
}



fun afsSetSpBoolean(key: String, value: Boolean) {
    Logger3.i(TAG, "afsSetSpBoolean: key = " + key + ", value = " + value)
    try {
        PreferenceUtil.putBoolean(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetSpBoolean: ", t)
    }
}
fun afsSetConfigSpBoolean(key: String, value: Boolean) {
    Logger3.i(TAG, "afsSetConfigSpBoolean: key = " + key + ", value = " + value)
    try {
        ConfigSpUtils.getConfigStore().putBoolean(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpInt: ", t)
    }
}

fun afsGetSpBoolean(key: String): Boolean {
    var re = false
    try {
        re = PreferenceUtil.getBoolean(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpBoolean: ", t)
    }
    return re
}

fun afsGetConfigSpBoolean(key: String): Boolean {
    var re = false
    try {
        re = ConfigSpUtils.getConfigStore().getBoolean(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpBoolean: ", t)
    }
    return re
}

fun afsGetConfigSpFloat(key: String): Double {
    var re = 0f
    try {
        re = ConfigSpUtils.getConfigStore().getFloat(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpFloat: ", t)
    }
    return re.toDouble()
}


/**
 * toLong truncates toward zero, so 2.9 is stored as 2 and -2.9 as -2. NaN becomes 0, and values
 * outside the Long range are clamped.
 */
fun afsSetSpLong(key: String, value: Double) {
    Logger3.i(TAG, "afsSetSpLong: key = " + key + ", value = " + value)
    try {
        PreferenceUtil.putLong(key, value.toLong())
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetSpLong: ", t)
    }
}

fun afsSetConfigSpLong(key: String, value: Double) {
    Logger3.i(TAG, "afsSetConfigSpLong: key = " + key + ", value = " + value)
    try {
        ConfigSpUtils.getConfigStore().putLong(key, value.toLong())
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetConfigSpLong: ", t)
    }
}

/**
 * The Long is returned as a Double, which is exact only up to 2^53. Larger stored values lose
 * their low digits.
 */
fun afsGetSpLong(key: String): Double {
    var re: Long = 0
    try {
        re = PreferenceUtil.getLong(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpLong: ", t)
    }
    return re.toDouble()
}

fun afsGetConfigSpLong(key: String): Double {
    var re: Long = 0
    try {
        re = ConfigSpUtils.getConfigStore().getLong(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpInt: ", t)
    }
    return re.toDouble()
}

/**
 * An empty string stands for both a missing key and a read error.
 */
fun afsGetSpString(key: String): String {
    var re: String = ""
    try {
        re = PreferenceUtil.getString(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpString: ", t)
    }
    return re
}

fun afsGetConfigSpString(key: String): String {
    var re: String = ""
    try {
        re = ConfigSpUtils.getConfigStore().getString(key, re)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpString: ", t)
    }
    return re
}

fun afsSetSpString(key: String, value: String) {
    Logger3.i(TAG, "afsSetSpString: key = " + key + ", value = " + value)
    try {
        PreferenceUtil.putString(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsSetSpString: ", t)
    }
}

fun afsSetConfigSpString(key: String, value: String) {
    Logger3.i(TAG, "afsSetConfigSpString: key = " + key + ", value = " + value)
    try {
        ConfigSpUtils.getConfigStore().putString(key, value)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetConfigSpString: ", t)
    }
}

/**
 * Checks whether a key is present, which tells an absent key apart from one holding the readers'
 * default. A failed check also returns false.
 */
fun afsSpContainKey(key: String): Boolean {
    var re = false
    try {
        re = PreferenceUtil.contains(key)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsGetSpContainKey: ", t)
    }
    return re
}

/**
 * Runs the same presence check against the config store through hasKey.
 */
fun afsConfigSpContainKey(key: String): Boolean {
    var re: Boolean = false
    try {
        re = ConfigSpUtils.getConfigStore().hasKey(key)
    } catch (t: Throwable) {
        Logger3.e(TAG, "afsConfigSpContainKey: ", t)
    }
    return re
}
