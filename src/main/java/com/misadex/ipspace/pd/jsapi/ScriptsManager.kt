/*
 * Loads JavaScript source text from app assets, from a path under the app's external files
 * directory, or from pd.all.js in internal storage, reading each on the IO dispatcher. The
 * internal copy is returned only if its MD5 equals the value stored under LATEST_PD_FILE_MD5;
 * otherwise a SecurityException is thrown. A missing file or unmounted external storage raises an
 * IOException.
 */
package com.misadex.ipspace.pd.jsapi

import android.content.Context
import android.text.TextUtils

import app.datastore.PreferenceUtil

import app.util.FileUtils

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ScriptsManager {

    fun internalScript(context: Context) = File(context.filesDir, "pd.all.js")

    suspend fun loadAssetsScriptFile(context: Context, name: String) = withContext(Dispatchers.IO) {
        val input = context.assets.open(name)
        input.use {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String(input.readBytes())
        }
    }

    suspend fun loadExternalScript(context: Context, relativePath: String) = withContext(Dispatchers.IO) {
        if (!FileUtils.isExternalStorageMounted()) {
            throw IOException("external Storage Is NOT Available")
        }
        // The relative path is resolved against the app-specific external directory, not the
        // storage root.
        val file = File(context.getExternalFilesDir(null), relativePath)
        if (!file.exists() || !file.isFile) {
            throw IOException("script not found! FilePath=$file")
        }
        file.readText()
    }

    /*
    核心JS文件核实Md5
     */
    suspend fun loadInternalScript(context: Context) = withContext(Dispatchers.IO) {
        val file = internalScript(context)
        if (!file.exists() || !file.isFile) {
            throw IOException("script not found! FilePath=$file")
        }
        val fileMd5 = FileUtils.getFileMd5(file)
        val originMd5 = PreferenceUtil.getString("LATEST_PD_FILE_MD5", null)
        // The file text is read only after its digest matches the stored one.
        if (!TextUtils.equals(fileMd5, originMd5)) {
            throw SecurityException("script modified!!! fileMd5=$fileMd5, originMd5=$originMd5")
        }
        file.readText()
    }

}
