/*
 * Keeps the public config and res folders in step with the md5 and URL sent in a ping response.
 * For each folder, needsUpdate compares the remote md5 with the folder's md5.data and claims the
 * URL in downloadingUrls, and only then does downloadAndUnzip run on the IO scope. That step
 * unpacks the download into a sibling Temp folder, moves the live folder to a Backup sibling,
 * renames Temp into place and writes md5.data. The URL claim is dropped in every outcome, and
 * notify fires only after a completed swap.
 */
package com.wx.support.resource

import android.text.TextUtils
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.core.httpapi.model.PingResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger3
import app.util.FileUtils
import app.util.ZipUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * 公共资源更新查找文件夹
 * config:public/config/;res:public/res/
 * 下载的文件名为`xxx.zip`，文件下载过程中会使用xxxTemp文件夹存放zip和解压文件，更新完成后会在当前目录下生成md5.data文件
 */
private val ioScope = CoroutineScope(Dispatchers.IO)

// key 为下载地址，value 为下载状态（1 表示下载中）
private val downloadingUrls = ConcurrentHashMap<String, Int>()

/**
 * Resolved on first access; if no root path exists the IOException reaches the caller, and
 * Kotlin's lazy runs the initializer again on the next access.
 */
private val publicConfigFileDir by lazy {
    val parentFilePath = RoleResManager.getRootDirPath() ?: throw IOException("sd card not available")
    val rootDir = File("$parentFilePath${File.separator}public")
    File(rootDir, "config").apply {
        if (!this.exists()) {
            this.mkdirs()
        }
    }
}

private val publicResFileDir by lazy {
    val parentFilePath = RoleResManager.getPublicDirPath() ?: throw IOException("sd card not available")
    val resDir = File(parentFilePath)
    File(resDir, "res").apply {
        if (!this.exists()) {
            this.mkdirs()
        }
    }
}

fun onGetPingData(pingData: PingResponse, notify: (type: ResourceType) -> Unit) {
    Logger3.i("PublicResourceManager", "configMd5：${pingData.configMd5} configVersionUrl：${pingData.configVersionUrl} resMd5：${pingData.resMd5} resVersionUrl：${pingData.resVersionUrl}")
    // Both checks share one runCatching, so an exception from the config check, such as a missing
    // storage path, also skips the res check for this ping.
    runCatching {
        checkConfigUpdate(pingData.configMd5, pingData.configVersionUrl, notify)
        checkResUpdate(pingData.resMd5, pingData.resVersionUrl, notify)
    }.onFailure {
        Logger3.e("PublicResourceManager", "onGetPingData: ", it)
    }

}

private fun checkConfigUpdate(fileMd5: String, url: String, notify: (type: ResourceType) -> Unit) {
    if (needsUpdate(fileMd5, url, publicConfigFileDir)) {
        Logger3.i("PublicResourceManager", "更新新的public的config资源")
        downloadAndUnzip(fileMd5, url, publicConfigFileDir) {
            notify.invoke(ResourceType.CONFIG)
        }
    } else {
        Logger3.i("PublicResourceManager", "不用更新public的config文件")
    }
}

private fun checkResUpdate(fileMd5: String, url: String, notify: (type: ResourceType) -> Unit) {
    if (needsUpdate(fileMd5, url, publicResFileDir)) {
        Logger3.i("PublicResourceManager", "更新新的public的res资源")
        downloadAndUnzip(fileMd5, url, publicResFileDir) {
            notify.invoke(ResourceType.RES)
        }

    } else {
        Logger3.i("PublicResourceManager", "不用更新public的res资源")
    }
}

//检查更新 先判断md5是否有效 然后判断文件是否存在，不存在要更新，
//如果文件存在，对比本地md5，相同则不需要更新，判断是否正在下载中，如果是，不需要更新,否则等待更新
private fun needsUpdate(fileMd5: String, url: String, file: File): Boolean {
    // 是否可以更新
    if (TextUtils.isEmpty(fileMd5)) {
        Logger3.i("PublicResourceManager", "fileMd5 is null")
        return false
    }

    if (TextUtils.isEmpty(url)) {
        Logger3.i("PublicResourceManager", "url is null")
        return false
    }

    // 判断md5是否相同
    val localMd5 = readLocalMd5(file)
    // A matching md5 means the folder already holds this version; a missing or empty md5.data
    // counts as no version, so any remote md5 differs from it.
    if (fileMd5 == localMd5) {
        return false
    }

    // 是否正在下载
    if (downloadingUrls.putIfAbsent(url, 1) == null) {
        return true
    }
    Logger3.i("PublicResourceManager", "资源文件下载中，请不要重复下载")
    return false
}

private fun downloadAndUnzip(fileMd5: String, url: String, fileDir: File, notify: () -> Unit) {
    ioScope.launch {
        try {
            val defer = CompletableDeferred<Boolean>()

            // For the config folder this gives public/configTemp holding config.zip, plus
            // public/configBackup for the old version; leftovers from an interrupted run are
            // cleared first.
            val cacheParentFile = File(fileDir.parentFile, "${fileDir.name}Temp")
            if (cacheParentFile.exists()) {
                if (cacheParentFile.isDirectory || cacheParentFile.length() > 0) {
                    val delete = FileUtils.deleteDirectory(cacheParentFile.absolutePath)
                    Logger3.i("PublicResourceManager", "存在上次下载的资源未删除 $delete")
                }
            }
            cacheParentFile.mkdirs()

            val outputFile = File(cacheParentFile, "${fileDir.name}.zip")
            val oldDirFile = File(fileDir.parentFile, "${fileDir.name}Backup")

            downloadingUrls[url] = 1

            val request = DownloadRequest(
                url = url,
                savePath = outputFile.absolutePath,
                md5 = fileMd5,
                downloadListener = DownloadCallback(defer)
            )
            IDownloadApi.getInstance().enqueue(request)
            // Suspends this IO coroutine until DownloadCallback completes the deferred from
            // onSuccess or onError.
            val success = defer.await()
            if (!success) {
                throw Exception("$url 下载失败")
            }
            // 校验md5
            val downloadMD5 = FileUtils.getFileMd5(outputFile)
            if (fileMd5 != downloadMD5) {
                throw Exception("$url 下载完成，校验MD5失败")
            }
            // 解压文件，先解压到一个暂存文件夹，如果成功再重命名替换原文件夹。
            val newDirFile = cacheParentFile
            // The zip sits in the folder that is about to go live, so it is deleted after
            // unpacking to keep it out of the resource folder.
            ZipUtil.unzip(outputFile, newDirFile.absolutePath)
            Logger3.i("PublicResourceManager", "解压文件${outputFile.name}完成")
            val isDelete = outputFile.delete()
            Logger3.i("PublicResourceManager", "zipFile is delete? $isDelete ")

            // 备份当前版本
            replaceFile(fileDir, oldDirFile)
            // 将新文件夹重命名为资源文件夹
            try {
                // On a failed rename the backup returns to the live name and md5.data is not
                // written, so a later ping sees the old md5 and retries.
                if (!newDirFile.renameTo(fileDir)) {
                    Logger3.i("PublicResourceManager", "将资源临时文件重命名为资源文件")
                    oldDirFile.renameTo(fileDir)
                } else {
                    Logger3.i("PublicResourceManager", "$url 下载成功 解压完成 重命名完成")
                    val md5File = File(fileDir, "md5.data")
                    if (!md5File.exists()) {
                        val md5FileParentDir = md5File.parentFile
                        if (md5FileParentDir != null && !md5FileParentDir.exists()) {
                            md5FileParentDir.mkdirs()
                        }
                        md5File.createNewFile()
                    }
                    // Writing md5.data only after the new folder is in place means readLocalMd5
                    // reports the new version only for a finished update.
                    md5File.writeText(fileMd5)
                    notify.invoke()
                }
            } catch (e: Exception) {
                Logger3.e("PublicResourceManager", "downloadAndUnzip: ", e)
                oldDirFile.renameTo(fileDir)
            }

            // 删除旧文件夹
            FileUtils.deleteDirectory(oldDirFile.absolutePath)
        } catch (exception: Exception) {
            Logger3.w("PublicResourceManager", "更新资源文件错误", exception)
        } finally {
            // Dropping the claim here lets a later ping retry this URL after any failure.
            downloadingUrls.remove(url)
        }
    }
}

private fun readLocalMd5(file: File): String {
    val md5DataFile = File(file, "md5.data")
    if (!md5DataFile.exists() || md5DataFile.length() == 0L) {
        return ""
    }
    return md5DataFile.readText()
}

/**
 * A leftover backup from an earlier run is removed before the live folder takes the backup name.
 */
private fun replaceFile(fromFile: File, backupFile: File) {
    if (backupFile.exists()) {
        backupFile.delete()
        Logger3.i("PublicResourceManager", "存在backup 未删除的情况 ${backupFile.path}")
    }
    fromFile.renameTo(backupFile)
}
