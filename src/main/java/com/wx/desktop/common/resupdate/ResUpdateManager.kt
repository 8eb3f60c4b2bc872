/*
 * Downloads resource zip packages for a role or for the shared common folder, unzips each into its
 * target folder, and reports the outcome through RoleResManager. downloadRes is the entry point
 * that the other public methods feed. It wraps each ResData in a DownloadListener, queues one
 * DownloadRequest per entry with IDownloadApi, and merges per-file progress into one overall
 * percentage. When every file has succeeded, downloadResFinish starts one unzip coroutine per
 * file. doUpdateWork then records the new version and sends the finish or failure notice. Calling
 * destroy cancels the manager's own scope, so later downloadRes calls start nothing.
 */
package com.wx.desktop.common.resupdate

import android.os.Bundle
import app.util.FileUtils
import app.util.ZipUtil
import app.util.isNotNullOrBlank
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadError
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3

class ResUpdateManager {

    /**
     * Only downloadRes launches here. Unzip work runs in the scope obtained from
     * ContextUtil.getApp(), so cancelling this scope in destroy does not stop an unzip already
     * started.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * 解压更新包
     */
    private suspend fun doUpdateWork(
        zipFilePath: String,
        unZipPath: String,
        roleId: Int,
        type: Int,
        finishCallback: String,
        errorCallback: String
    ) {
        // Unzipping runs on the IO dispatcher, and the zip is deleted once it has been extracted.
        // The version update and notices below run only after extraction has returned.
        val res = withContext(Dispatchers.IO) {
            unZip(zipFilePath, unZipPath, true)
        }
        // A false result covers both a missing zip file and any exception thrown during
        // extraction.
        if (res) {
            RoleResManager.instance.updateRoleResVersion(roleId, type)
            RoleResManager.instance.noticeUpdateFinish(roleId, type, finishCallback)
        } else {
            Logger3.log.e(TAG, "$zipFilePath 解压失败")
            RoleResManager.instance.noticeUpdateFailure(roleId, errorCallback)
        }
    }

    /**
     * 下载完成
     */
    private fun downloadResFinish(
        roleId: Int,
        finishCallback: String,
        errorCallback: String,
        vararg datas: ResData
    ) {
        // Type 10 is the common package and goes to the common folder without a start notice.
        // Every other type sends a start notice and goes to the role's existing folder.
        datas.forEach {
            val unZipPath = if (it.type == 10) {
                RoleResManager.instance.getCommonDirPath()
            } else {
                RoleResManager.instance.noticeUpdateStart(roleId, "${it.type}")
                RoleResManager.instance.getExistingRoleDirPath(roleId)
            }

            val zipFilePath = it.savaPath
            // This return exits downloadResFinish itself, not just this element, so entries after
            // an empty savaPath are not unzipped.
            if (zipFilePath.isNullOrEmpty()) {
                Logger3.log.e(TAG, "downloadResFinish: savaPath is null")
                return
            }
            // A null folder path skips this entry silently but still lets the loop continue.
            if (unZipPath != null && zipFilePath.isNotNullOrBlank()) {
                ContextUtil.getApp().getScope().launch {
                    doUpdateWork(zipFilePath, unZipPath, roleId, it.type, finishCallback, errorCallback)
                }
            }
        }
    }

    /**
     * 下载多个资源
     */
    fun downloadRes(
        finishCallback: String,
        errorCallback: String,
        roleId: Int,
        downloadListener: DownloadListener?,
        vararg resData: ResData
    ) = scope.launch {

        // The progress map and counters are created fresh for each call, so parallel downloadRes
        // calls keep their totals apart.
        val downloadIds: MutableList<String> = mutableListOf()
        var totalProgress = 0
        val progressMap = mutableMapOf<String, Double>()

        var successNum = 0
        val downloadFileNum = resData.size
        val requestList = mutableListOf<DownloadRequest>()
        Logger3.log.i(
            TAG,
            "downloadRes: downloadFileNum=$downloadFileNum, resData=${resData.contentToString()}"
        )

        try {
            resData.forEach { data ->
                val listener = object : DownloadListener {
                    override fun getPriority(): Int {
                        // Priority falls back to 2 when the caller passes no listener.
                        return downloadListener?.getPriority() ?: 2
                    }

                    override fun onProgress(downloadId: String, progress: Double, speed: Long) {
                        progressMap[downloadId] = progress
                        Logger3.log.i(
                            TAG,
                            "下载文件：${data.url} ," +
                                    "id=$downloadId,progress = $progress ," +
                                    "speed = $speed, ${progressMap.values.toString()}"
                        )
                        // Per-file progress values are summed, truncated, then divided by the file
                        // count using integer division. Example: two files at 50.0 and 100.0 give
                        // 150 / 2 = 75.
                        val progressPercent = progressMap.values.sum().toInt() / downloadFileNum
                        // totalProgress starts at 0, so an overall 0% is never forwarded; only
                        // changes in the percentage reach the caller.
                        if (progressPercent != totalProgress) {
                            // 避免重复回调相同进度
                            totalProgress = progressPercent
                            Logger3.log.i(TAG, "总进度totalProgress= $totalProgress")
                            downloadListener?.onProgress(downloadId, totalProgress.toDouble(), speed)
                        }
                    }

                    override fun onError(downloadId: String, errorMessage: String, code: Int) {
                        // The caller always hears about the error. Only errors other than timeout
                        // and network errors are also sent to the reporter.
                        downloadListener?.onError(downloadId, errorMessage, code)
                        if (code != DownloadError.TIMEOUT_ERROR.code && code != DownloadError.NETWORK_ERROR.code) {
                            val bundle = Bundle()
                            bundle.putInt("roleId", roleId)
                            // sParam packs the finish callback, the package type and the error
                            // callback into one comma-separated string.
                            bundle.putString("sParam", "${finishCallback},${data.type},${errorCallback}")
                            bundle.putString("downloadId", downloadId)
                            bundle.putString("url", data.url)
                            bundle.putString("md5", data.md5)
                            bundle.putString("dstPath", data.savaPath)
                            bundle.putInt("type", data.type)
                            Logger3.reporter.report("downloadResource download error = $errorMessage", bundle)
                        }
                    }

                    override fun onSuccess(downloadId: String) {
                        // The lock is the manager instance, so the success counters of all
                        // downloadRes calls serialize on the same monitor. A failed file never
                        // increments successNum, so the finish step never runs for that batch.
                        synchronized(this@ResUpdateManager) {
                            successNum++
                            Logger3.log.d(
                                TAG,
                                "downloadRes onSuccess: $downloadId" +
                                        " ,successNum=$successNum" +
                                        " ,downloadNum=$downloadFileNum"
                            )
                            // Once the last file succeeds, every ResData of the call is unzipped,
                            // not only the one that just finished. The caller's onSuccess then
                            // receives the id of whichever download completed last.
                            if (successNum == downloadFileNum) {
                                // 全部完成
                                downloadResFinish(roleId, finishCallback, errorCallback, *resData)
                                downloadListener?.onSuccess(downloadId)
                            }
                        }
                    }
                }
                // 计算下载块数
                val chunkCount = DownloadRequest.calculateChunkCount(data.fileSize)
                Logger3.log.d(
                    TAG,
                    "downloadRes: chunkCount=$chunkCount, ${data.fileSize}"
                )
                // The chunk count comes from the declared file size. A null md5 is sent as an
                // empty string.
                val request = DownloadRequest(
                    url = data.url,
                    savePath = data.savaPath,
                    md5 = data.md5 ?: "",
                    chunkCount = chunkCount,
                    downloadListener = listener
                )
                requestList.add(request)
            }
            Logger3.log.d(TAG, "downloadRes: requestList: $requestList")
            // Requests are enqueued only after all of them have been built. Each returned id is
            // registered under the role so RoleResManager can track it.
            requestList.forEach { request ->
                // 启动下载器
                val downloadId = IDownloadApi.getInstance().enqueue(request)
                downloadIds.add(downloadId)
                RoleResManager.instance.addDownloadIds(roleId, downloadId)
            }
        } catch (e: Exception) {
            // An exception while building or enqueuing reaches the caller as UNKNOWN_ERROR with an
            // empty download id. Requests queued before the exception stay queued.
            val msg = "downloadRes error: ${e.message} ."
            downloadListener?.onError("", msg, DownloadError.UNKNOWN_ERROR.code)
            Logger3.log.w(TAG, "downloadRoleRes: ", e)
        }
    }


    /**
     * 下载公共资源
     */
    fun downloadCommonRes(
        resData: ResData,
        downloadListener: DownloadListener?
    ) {
        Logger3.log.i(
            TAG,
            "downloadCommonRes called with: url = ${resData.url}, md5 = ${resData.md5}," +
                    " version = ${resData.version}, type = ${resData.type}"
        )
        // The common package uses role id -100 and "ignore" as both callbacks. Its unzip path is
        // chosen by type 10, not by the role id.
        downloadRes("ignore", "ignore", -100, downloadListener, resData)
    }

    /**
     * 下载角色更新包
     */
    fun downloadRoleUpdate(
        data: DownloadUpdateResData,
        downloadListener: DownloadListener?
    ) {
        // Without an existing role folder, nothing is downloaded and the listener is never called.
        val roleDirPath = RoleResManager.instance.getExistingRoleDirPath(data.roleID)
        if (roleDirPath == null) {
            Logger3.log.e(TAG, "downloadUpdate: getAndCreateRoleDir failed")
            return
        }
        val resDataList = mutableListOf<ResData>()
        // Each non-blank URL adds one package: url1 becomes type 1 saved as first.zip, and url2
        // becomes type 2 saved as second.zip. If both are blank, downloadRes receives no entries,
        // queues nothing and never calls back.
        if (!data.url1.isBlank()) {
            resDataList.add(ResData(
                url = data.url1,
                savaPath = roleDirPath + File.separator + "first.zip",
                md5 = data.md51,
                type = 1,
                version = data.version1,
                fileSize = data.fileSize1))
        }
        if (!data.url2.isBlank()) {
            resDataList.add(ResData(
                url = data.url2,
                savaPath = roleDirPath + File.separator + "second.zip",
                md5 = data.md52,
                type = 2,
                version = data.version2,
                fileSize = data.fileSize2))
        }
        Logger3.log.i(TAG, "downloadRoleUpdateRes() called with: data = $data")
        // cbFinish is passed as the finish callback and cbProgress fills the errorCallback
        // argument.
        downloadRes(data.cbFinish, data.cbProgress, data.roleID, downloadListener, *resDataList.toTypedArray())
    }

    companion object {
        private const val TAG = "ResUpdateManager"

        /**
         * 创建资源数据实体对象
         */
        fun createResData(roleId: Int, url: String, md5: String?, version: Int, fileSize: Long, type: Int): ResData? {
            // A null path means either the target folder is unavailable or the type has no file
            // name.
            val savePath = getSavePath(type, roleId)
            if (savePath == null) {
                Logger3.log.e(TAG, "createResData: 创建保存文件夹失败。sd卡不可用？")
                return null
            }
            return ResData(
                url = url,
                savaPath = savePath,
                md5 = md5,
                type = type,
                version = version,
                fileSize = fileSize
            )
        }

        fun getSavePath(type: Int, roleId: Int): String? {
            // Type 10 maps to common.zip in the common folder, and types 0, 1 and 2 map to fixed
            // names in the role folder. Example: type 2 with role folder /r gives /r/second.zip,
            // while type 5 gives null.
            if (type == 10) {
                val commonDirPath = RoleResManager.instance.getCommonDirPath()
                return commonDirPath?.let { it + File.separator + "common.zip" }
            }
            val roleDirPath = RoleResManager.instance.getExistingRoleDirPath(roleId) ?: return null
            val fileName = when(type) {
                0 -> "zeroth.zip"
                1 -> "first.zip"
                2 ->"second.zip"
                else -> null
            }
            return fileName?.let { roleDirPath + File.separator + it }
        }

        /**
         * 解压zip包
         */
        private fun unZip(zipPath: String, unZipPath: String, deleteZip: Boolean): Boolean {
            // Any exception, from extraction or deletion, is logged and turned into false instead
            // of being thrown to doUpdateWork.
            try {
                val file = File(zipPath)
                if (!file.exists()) {
                    Logger3.log.e(TAG, "unZip: file not exists")
                    return false
                }
                ZipUtil.unzip(file, unZipPath)
                if (deleteZip) {
                    FileUtils.deleteFile(zipPath)
                }
                return true
            } catch (e: Exception) {
                Logger3.log.e(TAG, "unZip: ", e)
                return false
            }
        }
    }

    /**
     * Only this manager's scope is cancelled here; downloads already handed to IDownloadApi and
     * unzips already launched are not touched.
     */
    fun destroy() {
        Logger3.log.d(TAG, "destroy: ")
        scope.cancel()
    }
}
