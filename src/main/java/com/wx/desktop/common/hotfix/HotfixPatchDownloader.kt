/*
 * Downloads a hotfix zip with the system DownloadManager into hotfix_tmp under the app's external
 * files dir, then checks its MD5 and unzips it into that dir. start() queues the request and
 * registers a completion receiver. The receiver compares the broadcast's id with downloadId and
 * passes matches to downloadComplete, which runs in an IO coroutine. Callers chain onSuccess and
 * onFailure before start(), because start can report a failure at once; firing either listener
 * clears both, so each fires at most once.
 */
package com.wx.desktop.common.hotfix

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import app.util.FileUtils
import app.util.Md5Utils
import app.util.registerReceiverCompat
import app.util.ZipUtil
import java.io.File
import java.security.InvalidParameterException
import kotlin.coroutines.CoroutineContext

private const val TAG = "HotfixPatchDownloader"

private const val HOTFIX_TMP_DIR = "hotfix_tmp"

/**
 * 下载热更新patch的
 *
 * 下载文件先下载到hotfix_tmp目录，校验md5后解压到外部文件目录
 */
class HotfixPatchDownloader(
    private val url: String,
    fileName: String,
    private val md5: String,
) : CoroutineScope {
    /**
     * Backs the CoroutineScope implementation, so every launch in this class runs on
     * Dispatchers.IO.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val zipFileName = "${fileName}.zip"
    private var receiverRegistered = false
    /**
     * Id returned by enqueue; completion broadcasts carrying any other id are ignored.
     */
    private var downloadId = 0L
    private var onSuccessListener: (() -> Unit)? = null
    private var onFailureListener: ((Throwable) -> Unit)? = null
    /**
     * Gates the MD5 comparison in downloadComplete; nothing in this class sets it to false.
     */
    private var md5CheckEnabled = true
    /**
     * Created once and reused, so register and unregister act on the same receiver instance.
     */
    private val downloadReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                if (id == downloadId) {
                    downloadComplete()
                }
            }
        }
    }

    private fun startDownload() {
        // These checks throw instead of returning; start() turns the exceptions into an onFailure
        // callback.
        if (url.isEmpty()) {
            throw InvalidParameterException("url is empty")
        }
        if (!Environment.isExternalStorageEmulated()) {
            throw RuntimeException("external storage is not available")
        }
        val downloadManager = ContextUtil.getApplication()
            .getSystemService(DownloadManager::class.java)
        val destFile = FileUtils.getExternalFile(Logger3.appContext, HOTFIX_TMP_DIR, zipFileName)
        Logger3.i(TAG, "download destination file $destFile")
        val request = DownloadManager.Request(Uri.parse(url))
        // 不在DownloadManager通知栏显示下载通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        // The file lands at <external files dir>/hotfix_tmp/<fileName>.zip, the same path
        // downloadComplete rebuilds from getExternalFilesDir(null).
        request.setDestinationInExternalFilesDir(
            Logger3.appContext, null,
            "${HOTFIX_TMP_DIR}/${zipFileName}"
        )
        downloadId = downloadManager!!.enqueue(request)
        Logger3.i(TAG, "enqueue download id: $downloadId")
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered after enqueue, so downloadId is already set when a completion broadcast
        // arrives; it is exported so the system DownloadManager's broadcast can reach it.
        Logger3.appContext.registerReceiverCompat(
            downloadReceiver,
            filter,
            exported = true
        )
        receiverRegistered = true
    }

    private fun downloadComplete() {
        launch {
            val zip: File
            try {
                // Unregisters first, so later broadcasts cannot start a second check and unzip of
                // the same file.
                unregisterDownloadReceiver()
                val externalFilesDir = Logger3.appContext.getExternalFilesDir(null)!!
                val destDir = File(externalFilesDir, HOTFIX_TMP_DIR)
                zip = File(destDir, zipFileName)
                if (!zip.exists()) {
                    throw IllegalStateException("download finished but file not found?")
                }

                // A truncated or corrupted download gives a different digest and fails here,
                // before anything is extracted.
                if (md5CheckEnabled && !Md5Utils.checkMd5(zip.path, md5)) {
                    throw IllegalStateException("md5 check failed $zip, md5 $md5")
                }

                // Extracts into the external files root, not into hotfix_tmp, so the patch
                // contents sit beside the temp folder.
                ZipUtil.unzip(zip, externalFilesDir.path)

                // Success is delivered on the main thread, while failures from this block reach
                // the listener on the IO thread in the catch below.
                withContext(Dispatchers.Main) {
                    onSuccessListener?.invoke()
                }
            } catch (t: Throwable) {
                onFailureListener?.invoke(t)
                // Returning here skips the deletion below, so a zip that failed checking or
                // unzipping stays in hotfix_tmp.
                return@launch
            }
            // 删除已解压的zip，失败忽略
            try {
                zip.delete()
            } catch (e: Throwable) {
            }
        }
    }

    private fun unregisterDownloadReceiver() {
        if (receiverRegistered) {
            try {
                Logger3.appContext.unregisterReceiver(downloadReceiver)
                receiverRegistered = false
            } catch (t: Throwable) {
                Logger3.e(TAG, "unregisterDownloadReceiver ", t)
            }
        }
    }

    fun clearListeners() {
        onSuccessListener = null
        onFailureListener = null
    }

    /**
     * Returns this for chaining; the wrapper logs the error, calls the caller's listener, then
     * clears both listeners so neither fires again.
     */
    fun onFailure(onFailureListener: (Throwable) -> Unit) = apply {
        this.onFailureListener = {
            Logger3.w(TAG, "onFailure: ", it)
            onFailureListener.invoke(it)
            // 单次的
            clearListeners()
        }
    }

    fun onSuccess(onSuccessListener: () -> Unit) = apply {
        this.onSuccessListener = {
            onSuccessListener.invoke()
            // 单次的
            clearListeners()
        }
    }

    /**
     * Start-up failures, such as an empty url, reach onFailure synchronously on the caller's
     * thread, so listeners must be attached before this call.
     */
    fun start() {
        try {
            startDownload()
        } catch (t: Throwable) {
            unregisterDownloadReceiver()
            onFailureListener?.invoke(t)
        }
    }

}
