/*
 * Bridges H5 download requests to the download library. download parses a JSON task, resolves each
 * file's paths under the app's external files directory, enqueues one request per file and reports
 * back to the page through JsBridge. Per-task state lives in locals of download and is shared by
 * every listener created for that task: enqueued ids, per-file progress, a success count, a cancel
 * flag and the first error. Progress is averaged across files, and the last success triggers
 * either unzipping or completion. The first error cancels the enqueued ids and sends one failure
 * event.
 */
package com.wx.desktop.bathmos.logic.h5api

import android.text.TextUtils
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadError
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.common.bean.PublicTemporary
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import app.download.DownloadItem
import kotlinx.coroutines.launch
import org.json.JSONObject
import logging.Logger3
import container.AppContainer
import java.io.File
import java.lang.ref.WeakReference

class H5DownloadApiAdapter {
    /**
     * Joins path onto the external files directory, with or without a leading slash. Any result
     * whose canonical form escapes that directory is rejected, so "/../x" resolves to the
     * directory's parent and throws IllegalArgumentException. The returned string is the joined
     * path, not its canonical form.
     */
    private fun resolvePath(path: String): String {
        // The non-null assertion throws if external storage is unavailable, and download checks
        // for that before any item is parsed.
        val parentPath: String = ContextUtil.getApplication().getExternalFilesDir(null)!!.absolutePath
        val resolved = if (path.startsWith("/")) {
            //是相对路径需要补全
            "$parentPath$path"
        } else {
            "$parentPath${File.separator}$path"
        }
        val baseDir = File(parentPath).canonicalFile
        val target = File(resolved).canonicalFile
        if (target != baseDir && !target.path.startsWith(baseDir.path + File.separator)) {
            throw IllegalArgumentException("path 不在允许的目录内: $path")
        }
        return resolved
    }

    /**
     * 解析下载item
     * @param jsonObject
     * @return
     */
    fun parseDownloadItem(jsonObject: JSONObject): DownloadItem {
        val length = jsonObject.optLong("fileSize")
        val savePath = jsonObject.optString("savePath")
        val url = jsonObject.optString("url")
        // Resolution runs before the empty checks. An empty savePath resolves to the base
        // directory itself, passes the containment test and is then rejected a few lines below.
        val savePathResolve = resolvePath(savePath)
        val md5 = jsonObject.optString("md5")
        // When downloadId is absent, the url is used as the id.
        val downloadId = jsonObject.optString("downloadId", url)
        if (TextUtils.isEmpty(savePath)) {
            throw IllegalArgumentException("savePath 不能为空")
        }
        if (TextUtils.isEmpty(url)) {
            throw IllegalArgumentException("downloadUrl 不能为空")
        }

        val downloadItem = DownloadItem(length, savePathResolve, url, downloadId, md5)
        // 获取可选的unzipPath字段
        val unzipPath = jsonObject.optString("unzipPath")
        if (!TextUtils.isEmpty(unzipPath)) {
            downloadItem.unzipPath = resolvePath(unzipPath)
        }

        return downloadItem
    }

    /**
     * 下载多个文件
     * @param jsApiRef 回调(形参)
     * @param param 入参
     * <pre>
     *```
     * {
     *    "taskId":"aodsasd" // 仅用于返回给h5使用
     *    "autoUnzip":true //true 自动解压缩, false 不自动解压
     *    "downloadFileList": [
     *      {
     *         "downloadId":"7bdcf4ce4091652f9f38ca362157fd8f7",
     *         "url": "文件下载地址",
     *         "fileSize": 4234242434,
     *         "md5":"8afa7c5ec57fbbc4e78e9c496cf7d169",
     *         "savePath": "/cx/OEAll/10011/xxx1_beta.zip",
     *         "unzipPath": "/cx/OEAll/10011/unzip" //可选,仅autoUnzip为true时有效
     *      }
     *    ] // 下载文件列表
     * }
     *```
     * </pre>
     * @param callback 参数错误时的结果回调 **/
    fun download(
        jsApiRef: WeakReference<JsBridge>,
        param: String,
        callback: (String) -> Unit
    ) {
        if (ContextUtil.getApplication().getExternalFilesDir(null) == null) {
            callback.invoke(JsBridge.buildResult(-1, "sd卡不可用"))
            return
        }
        // Malformed JSON or a missing taskId throws JSONException here, which propagates to the
        // caller instead of reaching callback.
        val paramsObject = JSONObject(param)
        val taskId = paramsObject.getString("taskId")
        val autoUnzip = paramsObject.optBoolean("autoUnzip")
        val fileArray = paramsObject.optJSONArray("downloadFileList")
        if (fileArray == null) {
            callback.invoke(JsBridge.buildResult(-1, "downloadFileList is empty"))
            return
        }
        // 下载文件列表
        val downloadItems: MutableList<DownloadItem> = ArrayList()
        try {
            // Only an IllegalArgumentException from the path checks or the empty-field checks
            // becomes a -1 callback, and a non-object array element raises JSONException, which
            // propagates. One bad item rejects the whole list before anything is enqueued.
            for (i in 0..<fileArray.length()) {
                // 遍历数组中的每个对象
                val itemJson = fileArray.getJSONObject(i)
                downloadItems.add(parseDownloadItem(itemJson))
            }
        } catch (e: IllegalArgumentException) {
            Logger3.e("H5FileDownloader", "", e)
            callback.invoke(JsBridge.buildResult(-1, "downloadFileList error ${e.message}"))
            return
        }
        Logger3.i("H5FileDownloader", "downloadItems $downloadItems")

        // These locals are captured and changed by every listener of this task and by the enqueue
        // loop. getDownloadIds fills in request order and is the list that handleDownloadFailure
        // cancels.
        val getDownloadIds: MutableList<String> = ArrayList<String>()
        val progressMap: MutableMap<String, Double> = LinkedHashMap<String, Double>()
        var globalProgress = 0
        var isFinish = 0
        val downloadRequests: MutableList<DownloadRequest> = ArrayList<DownloadRequest>()

        var cancel = false
        var failure: Pair<String, Int>? = null

        // An empty downloadFileList creates no requests, so no JS event is ever sent for that
        // task.
        ContextUtil.getApp().getScope().launch {
            try {
                for (downloadItem in downloadItems) {
                    val downloadListener: DownloadListener = object : DownloadListener {
                        override fun onProgress(downloadId: String, progress: Double, stateFlag: Long) {
                            progressMap[downloadId] = progress
                            // Each file's latest value replaces its previous one, and the sum is
                            // divided by the total file count with integer division, so files that
                            // have not yet reported count as zero. For example, three files at
                            // 50.0, 81.0 and none give a sum of 131 and a result of 43. JS is
                            // notified only when that integer changes.
                            val progressSum = progressMap.values.sum()
                            val global = progressSum.toInt() / downloadItems.size
                            if (global != globalProgress) {
                                globalProgress = global
                                Logger3.i("H5FileDownloader", "onProgress() called with: progress = $globalProgress")
                                // If the page's JsBridge is gone, the update is dropped, but
                                // globalProgress has already moved on.
                                if (jsApiRef.get() == null) {
                                    Logger3.i("H5FileDownloader", "activity关闭")
                                    return
                                }
                                val jsonObject = JSONObject()
                                jsonObject.put("taskId", taskId)
                                jsonObject.put("progress", globalProgress)
                                jsApiRef.get()?.callJS("onDownloadProgress", jsonObject.toString(), false)
                            }
                        }

                        override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
                            // Errors are acted on only after every request has been enqueued; the
                            // first one is kept for the enqueue loop to act on when it comes
                            // earlier. The cancel flag makes the failure report and pausing happen
                            // once per task.
                            if (failure == null) failure = errorMessage to errorCode
                            if (getDownloadIds.size == downloadItems.size) {
                                if (!cancel) {
                                    cancel = true
                                    handleDownloadFailure(jsApiRef, taskId, getDownloadIds, errorMessage, errorCode)
                                }
                            }
                        }

                        override fun onSuccess(downloadId: String) {
                            // The counter is not keyed by id, so completion fires when the number
                            // of success callbacks reaches the file count.
                            isFinish++
                            if (isFinish == downloadItems.size) {
                                Logger3.i("H5FileDownloader", "onSuccess() called")
                                if (autoUnzip) {
                                    //下载完成回调
                                    handleUnzipComplete(downloadItems, jsApiRef, taskId)
                                } else {
                                    // Without autoUnzip, the page receives the bare taskId string
                                    // as the onComplete payload.
                                    jsApiRef.get()?.callJS("onComplete", taskId, false)
                                    PublicTemporary().updateConfig()
                                }
                            }
                        }

                        override fun getPriority(): Int {
                            return 1
                        }
                    }

                    val downloadRequest = DownloadRequest(
                        url = downloadItem.downloadUrl,
                        savePath = downloadItem.savePath,
                        md5 = downloadItem.md5,
                        downloadListener = downloadListener
                    )
                    downloadRequests.add(downloadRequest)
                }

                // 依次添加所有请求
                for (request in downloadRequests) {
                    // An empty id ends the loop, and the catch below reports the failure and
                    // cancels only the ids collected so far.
                    val downloadId = IDownloadApi.getInstance().enqueue(request)
                    if (downloadId.isEmpty()) {
                        throw Exception("enqueue downloadId is empty")
                    }
                    getDownloadIds.add(downloadId)
                }
                // Reports an error that arrived while requests were still being enqueued, now that
                // getDownloadIds holds every id to cancel.
                failure?.let {
                    if (!cancel) {
                        cancel = true
                        handleDownloadFailure(jsApiRef, taskId, getDownloadIds, it.first, it.second)
                    }
                }
            } catch (e: Exception) {
                Logger3.w("H5FileDownloader", "download errorMessage = : " + e.message, e)
                // When the exception has no message, "download error" is sent with the library's
                // unknown-error code.
                handleDownloadFailure(jsApiRef, taskId, getDownloadIds, e.message?:"download error", DownloadError.UNKNOWN_ERROR.code)
            }
        }
    }

    // 处理下载失败的逻辑
    private fun handleDownloadFailure(jsApiRef: WeakReference<JsBridge>, taskId: String, getDownloadIds: MutableList<String>, errorMessage: String, errorCode: Int) {
        // 取消所有下载任务
        ContextUtil.getApp().getScope().launch {
            // Cancellation runs in a separate coroutine, so the failure event below can reach JS
            // before the cancels finish. A cancel that throws is logged and the loop moves on to
            // the next id.
            for (id in getDownloadIds) {
                try {
                    IDownloadApi.getInstance().cancelTask(id)
                } catch (e : Exception) {
                    Logger3.w("H5FileDownloader", "handleDownloadFailure: cancel ", e)
                }
            }
        }

        Logger3.i("H5FileDownloader", "onFailure() called with: errorMessage = $errorMessage, errorCode = $errorCode")
        if (jsApiRef.get() == null) {
            Logger3.i("H5FileDownloader", "activity关闭")
            return
        }
        Logger3.i("H5FileDownloader", "onFailure() invoke callback")
        // 构建错误信息对象
        val errorObject = JSONObject()
        // The payload sent to onDownloadFailure is
        // {"code":-1,"message":m,"data":{"taskId":t,"reasonValue":code,"reason":m}}.
        errorObject.put("code", -1)
        errorObject.put("message", errorMessage)
        // 构建数据对象
        val dataObject = JSONObject()
        dataObject.put("taskId", taskId)
        dataObject.put("reasonValue", errorCode)
        dataObject.put("reason", errorMessage)
        errorObject.put("data", dataObject)

        jsApiRef.get()?.callJS("onDownloadFailure", errorObject.toString(), false)
    }

    /**
     * 处理解压完成事件
     * @param downloadItems 下载的资源项列表
     * @param jsApiRef JS接口引用
     * @param taskId 任务ID
     */
    private fun handleUnzipComplete(
        downloadItems: List<DownloadItem>,
        jsApiRef: WeakReference<JsBridge>,
        taskId: String
    ) {
        //解压下载的文件，再通知h5解压结束
        AppContainer.get().commonResManager().unzipFilesForDownloadItems(downloadItems)
        Logger3.i("H5FileDownloader", "解压文件结束:$jsApiRef")
        jsApiRef.get()?.callJS("onUnzipComplete", taskId, false)
    }

}
