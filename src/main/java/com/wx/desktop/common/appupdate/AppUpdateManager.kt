package com.wx.desktop.common.appupdate

import android.content.Context
import android.os.Build
import app.account.AccountApi
import app.util.Md5Utils
import app.util.NetworkUtil
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.core.httpapi.request.AppUpdateRequest
import com.wx.desktop.core.httpapi.response.AppUpdateInfo
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger3
import runtime.AppRuntime
import java.io.File
import kotlin.math.roundToInt

/**
 * App self-update: asks the server for a newer version, downloads its APK, then offers it by a
 * notification and a desktop dialog; the H5 home can also start the download and read its progress.
 */
object AppUpdateManager {
    private const val TAG = "AppUpdateManager"
    private const val APK_DIR = "app_update"
    private const val APK_NAME = "ipspace_update.apk"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Id of the APK download task, once one was started. */
    @Volatile
    private var downloadId: String? = null

    /** The H5 page's progress listener, while it watches a download. */
    @Volatile
    private var jsListener: DownloadListener? = null

    /** md5 of the APK last asked for (server update or H5 page). */
    @Volatile
    var apkMd5: String? = null
        private set

    fun apkFile(context: Context): File = File(context.getExternalFilesDir(APK_DIR), APK_NAME)

    /** True when the downloaded APK is there and its md5 is [md5]. */
    fun isApkValid(md5: String?): Boolean {
        if (md5.isNullOrBlank()) return false
        return Md5Utils.checkMd5(apkFile(ContextUtil.getContext()).path, md5)
    }

    /** Asks the server for an update, at most once in 6 hours; runs on the calling (worker) thread. */
    @JvmStatic
    fun checkUpdate() {
        if (!checkUpdateTimeExpired()) {
            Logger3.d(TAG, "checkUpdate: checked less than 6 hours ago")
            return
        }
        val context = ContextUtil.getContext()
        try {
            val req = AppUpdateRequest(
                AppRuntime.getInstance().getAccountId() ?: 0L,
                AccountApi.get().channelId,
                NetworkUtil.getVersionCode(context),
                Build.MODEL,
                Build.VERSION.RELEASE,
            )
            val info = runBlocking { ContextUtil.getInitializer().getHttpApi().checkAppUpdate(req) }
            onUpdateInfo(context, info)
        } catch (e: Throwable) {
            Logger3.e(TAG, "checkUpdate failed", e)
        }
    }

    private fun onUpdateInfo(context: Context, info: AppUpdateInfo) {
        Logger3.i(TAG, "onUpdateInfo: $info")
        if (!info.isValid || info.versionID <= NetworkUtil.getVersionCode(context)) {
            saveUpdateInfo(null)
            return
        }
        if (getSavedUpdateInfo()?.versionID != info.versionID) {
            clearNotifyMarks()
        }
        saveUpdateInfo(info)
        if (isApkValid(info.md5)) {
            notifyUpdateReady(context)
        } else {
            download(context, info.downUrl!!, info.md5!!, info.size)
        }
    }

    /** The H5 page asks to download the APK now and to be told the progress. */
    fun downloadApkFromJs(url: String, md5: String, fileSize: Long, listener: DownloadListener) {
        jsListener = listener
        download(ContextUtil.getContext(), url, md5, fileSize)
    }

    private fun download(context: Context, url: String, md5: String, size: Long) {
        val file = apkFile(context)
        val request = DownloadRequest(
            url, file.path, md5,
            chunkCount = DownloadRequest.calculateChunkCount(size),
            downloadListener = object : DownloadListener {
                override fun onSuccess(downloadId: String) {
                    Logger3.i(TAG, "apk downloaded: $file")
                    jsListener?.onSuccess(downloadId)
                    notifyUpdateReady(context)
                }

                override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
                    Logger3.w(TAG, "apk download failed: $errorCode $errorMessage")
                    jsListener?.onError(downloadId, errorMessage, errorCode)
                }

                override fun onProgress(downloadId: String, progress: Double, downloadedBytes: Long) {
                    jsListener?.onProgress(downloadId, progress, downloadedBytes)
                }
            },
        )
        downloadId = request.id
        apkMd5 = md5
        scope.launch {
            try {
                IDownloadApi.getInstance().enqueue(request)
            } catch (e: Throwable) {
                Logger3.e(TAG, "enqueue apk download failed", e)
                jsListener?.onError(request.id, e.message ?: "", -1)
            }
        }
    }

    /** Progress of the APK download in percent, 0 when none is running. */
    fun getApkDownloadProgress(): Int {
        val id = downloadId ?: return 0
        return try {
            IDownloadApi.getInstance().getProgress(id).roundToInt()
        } catch (e: Exception) {
            Logger3.w(TAG, "getApkDownloadProgress: ", e)
            0
        }
    }

    /** Stops the APK download. */
    fun release() {
        val id = downloadId ?: return
        downloadId = null
        scope.launch {
            try {
                IDownloadApi.getInstance().cancelTask(id)
            } catch (e: Throwable) {
                Logger3.w(TAG, "release: ", e)
            }
        }
    }

    /** The H5 page no longer watches the download. */
    fun clearDownloadListener() {
        jsListener = null
    }

    private fun notifyUpdateReady(context: Context) {
        if (!NotifyTag.NotificationTag.isNotified() && showUpdateNotification(context)) {
            NotifyTag.NotificationTag.setNotified()
        }
    }

    /** Offers the downloaded update in a dialog on the desktop, once per version. */
    @JvmStatic
    fun tryShowUpdateDesktopDialog(context: Context) {
        val info = getSavedUpdateInfo() ?: return
        if (NotifyTag.DesktopDialogTag.isNotified() || !isApkValid(info.md5)) {
            return
        }
        AndroidSchedulers.mainThread().scheduleDirect {
            AppUpdateDialog.show(
                context,
                confirm = { installApk(context) },
                onShow = { NotifyTag.DesktopDialogTag.setNotified() },
                onDismiss = null,
                onFailure = { Logger3.w(TAG, "update dialog not shown") },
            )
        }
    }
}
