/*
 * Fetches download info for a role's first-level resource and stores its key and version through
 * the wallpaper API. It then hands a JSON description to a download routine, which checks free
 * storage and the url, notifies RN, and starts the download through ResUpdateManager. Progress,
 * success and failure reach the caller through the three lambdas. A failure from the request, the
 * checks or the download listener ends in onFailure with a message.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.helper

import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.resupdate.ResUpdateManager
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import app.datastore.SendEventHelper
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONObject
import app.util.MemoryUtil

/**
 * Coroutines launched here run on the main dispatcher of MainScope and stay active until the scope
 * or the returned Job is cancelled.
 */
class FirstLevelResourceDownloadHelper : CoroutineScope by MainScope() {

    private val resUpdateManager by lazy(LazyThreadSafetyMode.NONE) { ResUpdateManager() }

    /**
     * 触发角色资源下载
     */
    fun requestResourceInfo(
        roleId: Int,
        onProgress: (downloadId: String, progress: Double) -> Unit,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ): Job {
        return launch {
            try {
                // Any exception from the request or from saveVideoInfo skips the download and goes
                // to onFailure through the catch below.
                val rsp = ContextUtil.getInitializer().getHttpApi().getResDownloadInfo(roleId)
                IWallpaperApi.get().saveVideoInfo(
                    roleId,
                    rsp.rsaKey,
                    rsp.newVersion1
                )
                doDownloadResource(
                    JSONObject().apply {
                        put("fileSize1", rsp.size1)
                        put("fileSize2", rsp.size2)
                        put("roleID", roleId)
                        // With org.json, putting a null value removes the key, so a null downUrl1
                        // makes getString throw in doDownloadResource, and its catch turns that
                        // into onFailure.
                        put("url", rsp.downUrl1)
                        put("md5", rsp.checkCode1)
                        put("version", rsp.newVersion1)
                        // This call always marks the resource as first-level, so
                        // doDownloadResource takes resType 1 and sends the RN event.
                        put("isFirstRes", true)
                    },
                    onProgress,
                    onSuccess,
                    onFailure
                )

            } catch (e: Exception) {
                Logger.d("FirstLevelResourceDownloadHelper", "requestResourceInfo: role=$roleId failed", e)
                onFailure(e.message ?: e.toString())
            }
        }
    }

    private fun doDownloadResource(
        json: JSONObject,
        onProgress: (downloadId: String, progress: Double) -> Unit,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        try {
            Logger.i("FirstLevelResourceDownloadHelper", "downloadResource: $json")
            var fileSize = json.getLong("fileSize1")
            val secondFileSize = json.getLong("fileSize2")
            val roleId = json.getInt("roleID")
            // Space is checked for both files together even though only one size is passed to
            // createResData; for example, sizes of 300 and 200 bytes are checked as 500.
            if (!hasEnoughStorage(fileSize + secondFileSize)) {
                Logger.e("FirstLevelResourceDownloadHelper", "downloadResource: 存储空间不足")
                // This exit and the blank url exit below call onFailure; the null resData exit
                // returns without calling onProgress, onSuccess or onFailure.
                onFailure("storage not enough")
                return
            }
            var url = json.getString("url")
            if (url.isNullOrBlank()) {
                // 无效地址
                Logger.e("FirstLevelResourceDownloadHelper", "downloadResource: 无效 url，$url")
                onFailure("invalid url")
                return
            }
            val md5 = json.getString("md5")
            val version = json.getInt("version")
            val isFirstRes = json.getBoolean("isFirstRes")
            val resType: Int
            // First-level resources keep fileSize1; otherwise resType 2 is used and the size
            // passed to createResData becomes fileSize2.
            if (isFirstRes) {
                resType = 1
            } else {
                resType = 2
                fileSize = secondFileSize
            }
            if (isFirstRes) {
                // 通知 RN 开始下载一级资源了
                SendEventHelper.sendEvent("UPDATE_HOLIDAY_RESOURCE", roleId.toString())
            }
            val resData = ResUpdateManager.createResData(
                roleId,
                url,
                md5,
                version,
                fileSize,
                resType
            )
            if (resData == null) {
                Logger.w("FirstLevelResourceDownloadHelper", "createResData resData =  null")
                return
            }
            // The listener only forwards callbacks and drops the byte count from onProgress; these
            // callbacks run later, outside the try below.
            resUpdateManager.downloadRes(
                "ignore",
                "ignore",
                roleId,
                object : DownloadListener {
                    override fun onProgress(downloadId: String, progress: Double, bteCount: Long) {
                        onProgress(downloadId, progress)
                    }

                    override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
                        Logger.d("FirstLevelResourceDownloadHelper", "onFailure: id=$downloadId, code=$errorCode, msg=$errorMessage")
                        onFailure(errorMessage)
                    }

                    override fun onSuccess(downloadId: String) {
                        Logger.i("FirstLevelResourceDownloadHelper", "downloadRes success id=$downloadId")
                        onSuccess()
                    }
                },
                resData
            )
        } catch (e: Exception) {
            // Catches JSON errors from missing keys or wrong types, and any exception thrown while
            // creating or starting the download.
            Logger.issueReporter.report(" FirstLevelResourceDownloadHelper downloadRes Error: " + e.message + " ", e)
            onFailure(e.message ?: e.toString())
        }
    }

    /**
     * 判断存储空间是否充足
     */
    private fun hasEnoughStorage(fileSize: Long): Boolean {
        try {
            val availableSize = MemoryUtil.getSdAvailableSize(ContextUtil.getApplication())
            // Adds a 10 percent margin, divides by BYTES_PER_MB and rounds; for example, a
            // fileSize of 100 * BYTES_PER_MB gives a needSize of 110.
            val needSize = (1.1 * fileSize / MemoryUtil.BYTES_PER_MB).roundToInt()
            Logger.d("FirstLevelResourceDownloadHelper", "isStorageAvailable: fileSize=$needSize, free=$availableSize")
            // The comparison is strict, so equal needed and available space counts as not enough,
            // as does any Throwable caught below.
            return needSize < availableSize
        } catch (e: Throwable) {
            Logger.e("FirstLevelResourceDownloadHelper", "checkDownload: ", e)
            Logger.issueReporter.report("checkDownload " + e.message, e)
            return false
        }
    }

}
