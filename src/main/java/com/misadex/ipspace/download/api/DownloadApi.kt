/*
 * Routes download operations either to a DownloadManager built in this process, when running in
 * the main process, or over IPC with service code 8 and a per-operation action code, when running
 * in a sub process. Most per-task calls in the main process call ensureDatabase before delegating;
 * the bulk calls stopAll, startAll, pauseAll, cancelAll and resetAll delegate directly. The
 * sub-process side uses three IPC shapes: requestSync on the caller's thread for queries,
 * requestSingle awaited on Dispatchers.IO for per-task commands, and requestAsync for bulk
 * commands, whose result is not read. Progress streams from requestObservable are kept in
 * disposableMap by download id, so cancel, cancelAll and onDestroy can stop them.
 */
package com.misadex.ipspace.download.api

import android.content.Context
import com.misadex.download.data.DownloadConfig
import com.misadex.download.data.DownloadError
import com.misadex.download.data.DownloadRequest
import com.misadex.download.data.db.DownloadDatabase
import com.misadex.download.logic.DownloadManager
import com.misadex.download.logic.api.impl.DefaultDownloader
import com.misadex.download.logic.api.impl.RoomDownloadRecordRepository
import com.misadex.download.logic.exception.TaskNotFoundException
import com.misadex.ipspace.download.api.ipc.DownloadApiActorImpl
import com.google.gson.Gson
import com.misadex.exception.IpcApiException
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ipc.IpcActor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.DownloadListener
import logging.Logger

internal class DownloadApi(private val context: Context) : downloadapi.DownloadApi {

    /**
     * Built on first access and throws if that access happens outside the main process; every use
     * below sits inside an isMainProcess branch, so a sub process never builds it.
     */
    private val downloadManager by lazy {
        if (!ContextUtil.getApp().isMainProcess()) {
            throw IllegalStateException("DO NOT init download manager in sub process.")
        }

        DownloadManager(
            context,
            DownloadConfig(),
            DefaultDownloader(),
            RoomDownloadRecordRepository(
                DownloadDatabase.getInstance(
                    context
                )
            )
        )
    }

    /**
     * Holds at most one live progress subscription per download id; every access synchronizes on
     * the map itself, because the subscribe callbacks that remove entries run on Schedulers.io
     * threads.
     */
    private val disposableMap by lazy {
        mutableMapOf<String, Disposable>()
    }

    private val downloadApiActor by lazy {
        DownloadApiActorImpl()
    }

    override suspend fun pause(downloadId: String) {
        Logger.instance.d("DownloadApi", "pause: $downloadId")
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.pause(downloadId)
        } else {
            // Suspends until the main process answers; the reply value is discarded.
            ipcSingleRequest(-2, downloadId)
        }
    }

    override suspend fun isFinished(downloadId: String): Boolean {
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.isFinished(downloadId)
        } else {
            // The reply string is parsed with toBoolean, so any reply other than "true", ignoring
            // case, yields false.
            ipcSingleRequest(-6, downloadId).toBoolean()
        }
    }

    override suspend fun stopAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.stopAll()
        } else {
            // Only sends the action code with a null payload; no result is read.
            requestAsyncAction(10)
        }
    }

    override suspend fun restart(downloadId: String) {
        Logger.instance.i("DownloadApi", "restart() called with: downloadId = $downloadId")
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.restart(downloadId)
        } else {
            ipcSingleRequest(-5, downloadId)
        }
    }

    override suspend fun resume(downloadId: String) {
        Logger.instance.i("DownloadApi", "resume() called with: downloadId = $downloadId")
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.resume(downloadId)
        } else {
            ipcSingleRequest(-3, downloadId)
        }
    }

    override suspend fun enqueue(request: DownloadRequest): String {
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            Logger.instance.i("DownloadApi", "enqueue: downloadId=${request.id}, url=${request.url}")
            downloadManager.enqueue(request)
        } else {
            enqueueBySubProcess(request)
        }
    }

    override fun getProgress(downloadId: String): Double {
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.getProgress(downloadId)
        } else {
            val progress = ipcSyncRequest(3, downloadId)
            if (progress.isNullOrEmpty()) {
                throw TaskNotFoundException("getProgress downloadId = $downloadId DownloadTask not found")
            }
            progress.toDouble()
        }
    }

    override fun getSpeed(downloadId: String): Long {
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.getSpeed(downloadId)
        } else {
            // The local named progress holds the speed reply here, parsed as a Long.
            val progress = ipcSyncRequest(2, downloadId)
            if (progress.isNullOrEmpty()) {
                throw TaskNotFoundException("getSpeed downloadId = $downloadId DownloadTask not found")
            }
            progress.toLong()
        }
    }

    /**
     * Has no sub-process branch, so a call from a sub process does nothing.
     */
    override fun remove(ids: List<String>) {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.remove(ids)
        }
    }

    override fun isExist(downloadId: String): Boolean {
        return if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.isExist(downloadId)
        } else {
            // Unlike the other queries, a null or empty reply is not checked and simply gives
            // false.
            ipcSyncRequest(13, downloadId).toBoolean()
        }
    }

    override fun getStatus(downloadId: String): Int {
        Logger.instance.i("DownloadApi", "getStatus() called with: downloadId = $downloadId")
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.getStatus(downloadId)
        } else {
            val status = ipcSyncRequest(1, downloadId)
            if (status.isNullOrEmpty()) {
                throw TaskNotFoundException("getStatus downloadId = $downloadId DownloadTask not found")
            }
            status.toInt()
        }
    }

    override suspend fun startAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.startAll()
        } else {
            requestAsyncAction(5)
        }
    }

    override fun release() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.release()
        }
    }

    override suspend fun pauseAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.pauseAll()
        } else {
            requestAsyncAction(6)
        }
    }

    override fun getActor(): IpcActor {
        return downloadApiActor
    }

    override fun registerListener(downloadId: String, listener: DownloadListener) {
        Logger.instance.i(
            "DownloadApi",
            "registerListener  downloadId = $downloadId, listener type = ${listener.getListenerType()}"
        )
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.registerListener(downloadId, listener)
        } else {
            // Checked first so no IPC stream is opened for an id the main process does not know;
            // the exception is thrown synchronously to the caller.
            if (!isExist(downloadId)) {
                throw TaskNotFoundException("registerListener downloadId = $downloadId DownloadTask not found")
            }
            // Each streamed message is "progress,speed", e.g. "42.5,1024" becomes
            // onProgress(downloadId, 42.5, 1024); a message without a comma makes str[1] throw
            // inside the callback.
            val disposable =
                ContextUtil.getApp().getIpcClient().requestObservable(8, 8, downloadId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ message ->
                        val str = (message as String).split(",")
                        listener.onProgress(downloadId, str[0].toDouble(), str[1].toLong())
                    }, {
                        val errorMsg = it.message ?: "download failure"
                        // IpcApiException carries the error code from the main process; any other
                        // failure is logged and reported as UNKNOWN_ERROR.
                        if (it is IpcApiException) {
                            listener.onError(downloadId, errorMsg, it.code)
                        } else {
                            Logger.instance.w("DownloadApi", "registerListener: error: id=$downloadId", it)
                            listener.onError(
                                downloadId,
                                errorMsg,
                                DownloadError.UNKNOWN_ERROR.code
                            )
                        }
                        // After an error or completion the entry is dropped, so the map does not
                        // keep finished subscriptions.
                        disposeAndRemove(downloadId)
                    }, {
                        listener.onSuccess(downloadId)
                        disposeAndRemove(downloadId)
                    })
            // putDisposable disposes any earlier subscription for the same id, so registering
            // twice leaves only the latest listener receiving IPC events.
            putDisposable(downloadId, disposable)
        }
    }

    override suspend fun cancelAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.cancelAll()
        } else {
            // Local streams are disposed before the cancel request is sent, so listeners in this
            // process get no further callbacks.
            disposeAll()
            requestAsyncAction(7)
        }
    }

    override fun onDestroy() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.onDestroy()
        } else {
            // In a sub process only the local subscriptions are dropped; this call sends nothing
            // to the main process.
            disposeAll()
        }
    }

    override suspend fun deleteAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.deleteAll()
        } else {
            requestAsyncAction(4)
        }
    }

    override suspend fun cancel(downloadId: String) {
        Logger.instance.i("DownloadApi", "cancel() called with: downloadId = $downloadId")
        if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.cancel(downloadId)
        } else {
            // The local stream is disposed before the IPC cancel, so this process's listener gets
            // no callback for this cancellation.
            disposeAndRemove(downloadId)
            ipcSingleRequest(-4, downloadId)
        }
    }

    override suspend fun resetAll() {
        if (ContextUtil.getApp().isMainProcess()) {
            downloadManager.resetAll()
        } else {
            requestAsyncAction(11)
        }
    }

    override fun isDownloading(downloadId: String): Boolean {
        return if (ContextUtil.getApp().isMainProcess()) {
            ensureDatabase()
            downloadManager.isDownloading(downloadId)
        } else {
            val isDownloading =
                ipcSyncRequest(12, downloadId)
            if (isDownloading.isNullOrEmpty()) {
                throw TaskNotFoundException("isDownloading downloadId = $downloadId DownloadTask not found")
            }
            isDownloading.toBoolean()
        }
    }

    /**
     * Disposes any existing entry for the id, prunes every already-disposed entry, then stores the
     * new one; passing null only does the disposal and pruning.
     */
    private fun putDisposable(downloadId: String, disposable: Disposable?) {
        synchronized(disposableMap) {
            val existedItem = disposableMap[downloadId]
            existedItem?.dispose()

            // Disposed entries are gathered into a separate map first, because removing from
            // disposableMap while iterating it would throw ConcurrentModificationException.
            val needRemoveDisposable = mutableMapOf<String, Disposable>()
            disposableMap.forEach {
                if (it.value.isDisposed) {
                    needRemoveDisposable[it.key] = it.value
                }
            }

            needRemoveDisposable.forEach {
                disposableMap.remove(it.key)
            }

            if (disposable != null) disposableMap[downloadId] = disposable
        }
    }

    private fun disposeAll() {
        synchronized(disposableMap) {
            disposableMap.forEach { it.value.dispose() }
            disposableMap.clear()
        }
    }

    /**
     * blockingGet blocks its thread until the reply arrives; withContext(Dispatchers.IO) keeps
     * that wait off the caller's dispatcher, and the block returns the reply value.
     */
    private suspend fun ipcSingleRequest(action: Int, downloadId: String) =
        withContext(Dispatchers.IO) {
            ContextUtil.getApp().getIpcClient().requestSingle(8, action, downloadId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .blockingGet()

        }

    /**
     * Runs directly on the calling thread with no dispatcher switch, so the non-suspend query
     * methods wait on it.
     */
    private fun ipcSyncRequest(action: Int, downloadId: String?) =
        ContextUtil.getApp().getIpcClient().requestSync(8, action, downloadId)

    private fun requestAsyncAction(action: Int) {
        ContextUtil.getApp().getIpcClient().requestAsync(8, action, null)
    }

    private fun enqueueBySubProcess(request: DownloadRequest): String {
        // Set before serialization so the interval travels inside the JSON sent to the main
        // process.
        request.changeCallbackInterval(1.0)
        val downloadId = request.id
        // Action -1 carries the whole request as Gson JSON and streams back the same
        // "progress,speed" messages as registerListener.
        val disposable = ContextUtil.getApp().getIpcClient().requestObservable(8, -1, Gson().toJson(request))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                val str = (it as String).split(",")
                // downloadListener may be null; events are then dropped while the subscription is
                // still tracked until it terminates.
                request.downloadListener?.onProgress(downloadId, str[0].toDouble(), str[1].toLong())
            }, {
                Logger.instance.e("DownloadApi", "download onError: downloadId:$downloadId, error:$it")
                val errorMsg = it.message ?: "download failure"
                if (it is IpcApiException) {
                    request.downloadListener?.onError(downloadId, errorMsg, it.code)
                } else {
                    Logger.instance.w("DownloadApi", "registerListener: error: id=$downloadId", it)
                    request.downloadListener?.onError(
                        downloadId,
                        errorMsg,
                        DownloadError.UNKNOWN_ERROR.code
                    )
                }
                disposeAndRemove(downloadId)
            }, {
                Logger.instance.d("DownloadApi", "download finished.$downloadId")
                request.downloadListener?.onSuccess(downloadId)
                disposeAndRemove(downloadId)
            })
        putDisposable(downloadId, disposable)
        // Returns the request's own id right after subscribing, without waiting for any reply from
        // the main process.
        return downloadId
    }

    /**
     * Does nothing when no entry exists for the id.
     */
    private fun disposeAndRemove(downloadId: String) {
        synchronized(disposableMap) {
            val existedItem = disposableMap[downloadId]
            existedItem?.dispose()
            disposableMap.remove(downloadId)
        }
    }

    /**
     * 确保下载数据库已经初始化
     */
    private fun ensureDatabase() {
        DownloadDatabase.getInstance(context)
    }
}
