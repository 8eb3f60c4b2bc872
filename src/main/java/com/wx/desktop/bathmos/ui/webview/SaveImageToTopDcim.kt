/*
 * Downloads an image into the app's files directory under fileName, copies it into DCIM once the
 * download succeeds, then deletes the private copy. Progress goes through notifyDownloadProgress,
 * while the final outcome reaches JS through cbJsMethod as "1" or "0". The function only enqueues
 * the download and returns; the rest runs in the listener callbacks.
 */
package com.wx.desktop.bathmos.ui.webview

import android.text.TextUtils
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import java.io.File
import kotlinx.coroutines.launch
import logging.Logger
import app.util.FileCopyCallback
import app.util.FileUtils

/**
 * 下载图片并保存到 DCIM 目录，通过 cbJsMethod 通知 web 结果。
 */
suspend fun BathMosWebInterface.saveImageToTopDcim(
    fileName: String,
    downloadPath: String,
    cbJsMethod: String
) {
    try {
        val savePath = ContextUtil.getContext().filesDir.absolutePath + "/" + fileName
        Logger.instance.i(
            "webinterface", "getImgAndSaveTopDCIM savePath : "
                    + savePath + " imgPath: " + downloadPath
        )
        // An empty fileName or downloadPath does nothing at all, so JS gets no callback in that
        // case.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(downloadPath)) {
            val baseDir = ContextUtil.getContext().filesDir.canonicalPath
            // Canonical paths resolve "..", so a fileName such as "../x.png" that lands outside
            // filesDir is rejected with "0" before any download starts. The separator suffix stops
            // a sibling folder whose name only starts with filesDir's name from passing.
            if (!File(savePath).canonicalPath.startsWith(baseDir + File.separator)) {
                Logger.instance.w("webinterface", "getImgAndSaveTopDCIM invalid fileName: $fileName")
                jsApi.callJS(cbJsMethod, "0")
                return
            }
            val downloadListener: DownloadListener = object : DownloadListener {
                override fun onProgress(
                    downloadId: String, progress: Double, size: Long
                ) {
                    // Progress is rounded to an int, so 42.6 becomes 43.
                    this@saveImageToTopDcim.notifyDownloadProgress(fileName, Math.round(progress).toInt())
                }

                override fun onError(
                    downloadId: String, errorMessage: String, errorCode: Int
                ) {
                    Logger.instance.w(
                        "webinterface",
                        "onFailure() called with: downloadId = ${downloadId}, errorMessage = ${errorMessage}, errorCode = ${errorCode}"
                    )
                    // A download error reports -1 for this file, and cbJsMethod is not called on
                    // this path.
                    this@saveImageToTopDcim.notifyDownloadProgress(fileName, -1)
                }

                override fun onSuccess(downloadId: String) {
                    Logger.instance.i(
                        "webinterface", "onSuccess() called with: downloadId = ${downloadId}"
                    )
                    // 200 is sent on download success, before the DCIM copy has finished.
                    this@saveImageToTopDcim.notifyDownloadProgress(fileName, 200)
                    val application = ContextUtil.getContext()
                    FileUtils.copyToDcim(application, 
                        savePath, fileName, object : FileCopyCallback {
                            override fun onFailed() {
                                Logger.instance.i(
                                    "webinterface",
                                    "getImgAndSaveTopDCIM-onFailed"
                                )
                                jsApi.callJS(cbJsMethod, "0")
                            }

                            override fun onFinish() {
                                Logger.instance.i(
                                    "webinterface",
                                    "getImgAndSaveTopDCIM-onFinish"
                                )
                                jsApi.callJS(cbJsMethod, "1")
                                // The private file is deleted only after a successful copy, on the
                                // initializer's scope. After a failed copy it stays in filesDir.
                                ContextUtil.getInitializer().getScope().launch {
                                    FileUtils.deleteFile(savePath)
                                }
                            }
                        })
                }
            }
            val fileDownloadRequest = DownloadRequest(downloadPath, savePath, downloadListener = downloadListener)
            IDownloadApi.getInstance().enqueue(fileDownloadRequest)
        }
    } catch (e: Exception) {
        // An exception while building or enqueuing the request is reported to JS as "0".
        Logger.instance.e("webinterface", "getImgAndSaveTopDCIM", e)
        jsApi.callJS(cbJsMethod, "0")
    }
}
