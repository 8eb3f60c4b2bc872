/*
 * Exposes the download API to both the main process and sub processes. In the main process most
 * calls go straight to a lazily built DownloadManager; in any other process they are forwarded
 * over the IPC client on channel 90 with a numeric event code. Sub-process calls that stream
 * progress keep their Rx subscription in a map keyed by download id, so later cancel, completion,
 * error or destroy calls can dispose it. Synchronous reads (status, progress, speed, activity)
 * throw TaskNotFoundException when the IPC reply is null or empty.
 */
package com.misadex.download

import app.ipc.IpcHandler
import android.content.Context
import com.misadex.download.data.DownloadConfig
import com.misadex.download.data.DownloadError
import com.misadex.download.data.DownloadRequest
import com.misadex.download.data.db.DownloadDatabase
import com.misadex.download.ipc.DownloadApiActorImpl
import com.misadex.download.logic.DownloadManager
import com.misadex.download.logic.api.impl.OkHttpRangeFetcher
import com.misadex.download.logic.api.impl.RoomDownloadRecordRepository
import com.misadex.download.logic.exception.TaskNotFoundException
import com.misadex.exception.IpcApiException
import com.google.gson.Gson
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3

class DownloadApiImpl(private val context: Context) : IDownloadApi {
    /**
     * Built on first access only. The process check makes a sub-process access fail with
     * IllegalStateException, and every use of downloadManager below sits inside an isMainProcess
     * branch.
     */
    private val downloadManagerLazy = lazy {
        if (!ContextUtil.initializer.isMainProcess()) {
            throw IllegalStateException("DO NOT init download manager in sub process.")
        }
        DownloadManager(
            context = context,
            config = DownloadConfig(),
            downloader = OkHttpRangeFetcher(),
            repository = RoomDownloadRecordRepository(DownloadDatabase.getDatabase(context))
        )
    }
    /**
     * Holds one live subscription per download id for sub-process streams; every read or write of
     * it below happens inside synchronized(disposableMap).
     */
    private val disposableMapLazy = lazy {
        mutableMapOf<String, Disposable>()
    }

    private val downloadApiActorLazy = lazy { DownloadApiActorImpl() }

    /**
     * Returns the actor in either process; there is no process check here, unlike most other
     * methods.
     */
    override fun actor(): IpcHandler {
        return downloadApiActor
    }

    /**
     * 检查指定任务是否正在执行
     * @param downloadId 任务ID
     * @return true表示正在下载，false表示未在下载
     */
    override fun isTaskActive(downloadId: String): Boolean {
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            return downloadManager.isDownloading(downloadId)
        } else {
            // The reply is parsed with toBoolean, so any non-empty text other than "true"
            // (ignoring case) yields false rather than an error.
            val reply = requestSyncIpc(12, downloadId)
            if (reply.isNullOrEmpty()) {
                throw TaskNotFoundException("isDownloading downloadId = $downloadId DownloadTask not found")
            }
            return reply.toBoolean()
        }
    }

    /**
     * 取消所有下载
     */
    override suspend fun cancelAll() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.cancelAll()
        } else {
            // Local subscriptions are disposed before the cancel request is sent, so this
            // process's listeners get no further callbacks for the cancelled tasks.
            disposeAllDisposables()
            // Fire-and-forget: requestAsync sends no payload and this call does not wait for the
            // main process to act.
            requestAsyncIpc(7)
        }
    }

    override suspend fun restartFailureTasks() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.restartFailureTasks()
        } else {
            // Unlike restoreTasks, the main-process branch above does not call initDatabase first.
            requestAsyncIpc(11)
        }
    }

    override suspend fun pauseAll() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.pauseAll()
        } else {
            requestAsyncIpc(5)
        }
    }


    override suspend fun restoreTasks() {
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.restartAll()
        } else {
            requestAsyncIpc(4)
        }
    }


    override suspend fun pauseOnlyWifiTasks() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.pauseOnlyWifiTasks()
        } else {
            requestAsyncIpc(10)
        }
    }


    override suspend fun resumeTask(downloadId: String) {
        Logger3.i("DownloadApiImpl", "resume() called with: downloadId = $downloadId")
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            // 在主进程中恢复指定任务
            downloadManager.resume(downloadId)
        } else {
            // Suspends until the main process replies; the reply string is discarded.
            ipcSingleRequest(-3, downloadId)
        }
    }


    override suspend fun restartTask(downloadId: String) {
        Logger3.i("DownloadApiImpl", "restart() called with: downloadId = $downloadId")
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.restart(downloadId)
        } else {
            ipcSingleRequest(-5, downloadId)
        }
    }

    override suspend fun resumeAll() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.resumeAll()
        } else {
            requestAsyncIpc(6)
        }
    }


    override suspend fun pauseTask(downloadId: String) {
        Logger3.d("DownloadApiImpl", "pause: $downloadId")
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.pause(downloadId)
        } else {
            ipcSingleRequest(-2, downloadId)
        }
    }

    /**
     * Does nothing in a sub process.
     */
    override fun removeIpcDownloadListenerByIds(ids: List<String>) {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.removeIpcDownloadListenerByIds(ids)
        }
    }


    override suspend fun cancelTask(downloadId: String) {
        Logger3.i("DownloadApiImpl", "cancel() called with: downloadId = $downloadId")
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.cancel(downloadId)
        } else {
            // Disposing first stops the streamed listener from receiving the error or completion
            // that cancellation may cause on the main side.
            disposeDisposable(downloadId)
            ipcSingleRequest(-4, downloadId)
        }
    }


    override fun onDestroy() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.destroy()
        } else {
            // A sub process holds no manager, so only its own IPC subscriptions are torn down.
            disposeAllDisposables()
        }
    }

    override fun getProgress(downloadId: String): Double {
        return if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.getProgress(downloadId)
        } else {
            val reply = requestSyncIpc(3, downloadId)
            if (reply.isNullOrEmpty()) {
                throw TaskNotFoundException("getProgress downloadId = $downloadId DownloadTask not found")
            }
            reply.toDouble()
        }
    }

    override fun getSpeed(downloadId: String): Long {
        return if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.getSpeed(downloadId)
        } else {
            val reply = requestSyncIpc(2, downloadId)
            if (reply.isNullOrEmpty()) {
                throw TaskNotFoundException("getSpeed downloadId = $downloadId DownloadTask not found")
            }
            reply.toLong()
        }
    }

    /**
     * Only the main process has UI listeners to clear; elsewhere this is a no-op.
     */
    override fun release() {
        if (ContextUtil.initializer.isMainProcess()) {
            downloadManager.clearUiListeners()
        }
    }


    override suspend fun enqueue(request: DownloadRequest): String {
        return if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            Logger3.i(
                "DownloadApiImpl",
                "enqueue: downloadId=${request.id}, url=${request.url}"
            )
            downloadManager.enqueue(request)
        } else {
            enqueueBySubProcess(request)
        }
    }

    override fun getStatus(downloadId: String): Int {
        Logger3.i("DownloadApiImpl", "getStatus() called with: downloadId = $downloadId")
        return if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.getStatus(downloadId)
        } else {
            val reply = requestSyncIpc(1, downloadId)
            if (reply.isNullOrEmpty()) {
                throw TaskNotFoundException("getStatus downloadId = $downloadId DownloadTask not found")
            }
            reply.toInt()
        }
    }


    override fun setDownloadListener(downloadId: String, listener: DownloadListener) {
        Logger3.i(
            "DownloadApiImpl",
            "registerListener  downloadId = $downloadId, listener type = ${listener.getPriority()}"
        )
        if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.registerDownloadListener(downloadId, listener)
        } else {
            // Checked over synchronous IPC (event 13) so a missing task fails at once instead of
            // opening a stream that never reports.
            val taskExist = hasTask(downloadId)
            if (!taskExist) {
                throw TaskNotFoundException("registerListener downloadId = $downloadId DownloadTask not found")
            }
            // subscribeOn and observeOn both use the IO scheduler, so the listener callbacks below
            // run on an IO thread, not the Android main thread.
            val observable = ContextUtil.initializer.ipcClient
                .requestObservable(
                    90,
                    8,
                    downloadId
                ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

            val disposable = observable.subscribe({ reply: String ->
                val split: List<String> = reply.split(",")
                listener.onProgress(downloadId, split[0].toDouble(), split[1].toLong())

            }, { throwable: Throwable ->
                val error = throwable.message ?: "download failure"
                // IpcApiException carries the main process's error code; any other throwable is
                // logged and reported as UNKNOWN_ERROR.
                if (throwable is IpcApiException) {
                    listener.onError(downloadId, error, throwable.code)
                } else {
                    Logger3.w(
                        "DownloadApiImpl",
                        "registerListener: error: id=$downloadId",
                        throwable
                    )
                    listener.onError(downloadId, error, DownloadError.UNKNOWN_ERROR.code)
                }
                // The stream has ended with an error, so its map entry is removed.
                disposeDisposable(downloadId)
            }, {
                notifyListenerSuccess(listener, downloadId)
            })
            // Any earlier subscription for the same id is disposed here, so only the newest
            // listener stream per id stays active in this process.
            replaceDisposable(downloadId, disposable)
        }
    }

    override suspend fun isTaskCompleted(downloadId: String): Boolean {
        return if (ContextUtil.initializer.isMainProcess()) {
            initDatabase()
            downloadManager.isFinished(downloadId)
        } else {
            // Unlike the other reads, an empty reply is not turned into TaskNotFoundException;
            // toBoolean simply gives false.
            val reply = ipcSingleRequest(-6, downloadId)
            reply.toBoolean()
        }
    }

    override fun hasTask(downloadId: String): Boolean {
        return if (ContextUtil.initializer.isMainProcess()) {
            // Unlike most main-process paths, this one does not call initDatabase first.
            downloadManager.hasTask(downloadId)
        } else {
            requestSyncIpc(13, downloadId).toBoolean()
        }
    }


    /**
     * Completion path of enqueueBySubProcess: notifies the request's own listener, if any, then
     * drops the finished subscription.
     */
    private fun onDownloadFinished(id: String, request: DownloadRequest) {
        Logger3.d("DownloadApiImpl", "download finished.$id")
        request.downloadListener?.onSuccess(id)
        disposeDisposable(id)
    }

    private fun enqueueBySubProcess(request: DownloadRequest): String {
        // Applied before Gson serializes the request, so the changed interval travels to the main
        // process.
        request.changeCallbackInterval(1.0)
        val downloadId = request.id
        // Event -1 carries the whole request as JSON; progress, errors and completion then stream
        // back on this observable.
        val observable = ContextUtil.initializer.ipcClient
            .requestObservable(90, -1, Gson().toJson(request))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        val disposable = observable.subscribe({ reply ->
            val split = reply.split(",")
            request.downloadListener?.onProgress(downloadId, split[0].toDouble(), split[1].toLong())
        }, { throwable ->
            Logger3.e("DownloadApiImpl", "download onError: downloadId:$downloadId, error:$throwable")
            val info = throwable.message ?: "download failure"
            if (throwable is IpcApiException) {
                request.downloadListener?.onError(downloadId, info, throwable.code)
            } else {
                Logger3.w("DownloadApiImpl", "registerListener: error: id=$downloadId", throwable)
                request.downloadListener?.onError(downloadId, info, DownloadError.UNKNOWN_ERROR.code)
            }
            disposeDisposable(downloadId)
        }, {
            onDownloadFinished(downloadId, request)
        })
        replaceDisposable(downloadId, disposable)
        // Returns the request's own id as soon as the subscription is set up, without waiting for
        // the main process to accept the task.
        return downloadId
    }

    // Waits for the main process reply on an IO thread.
    private suspend fun ipcSingleRequest(event: Int, downloadId: String): String {
        // blockingGet would block the calling coroutine thread, so it is moved to Dispatchers.IO;
        // an error in the Single is rethrown to the caller.
        return withContext(Dispatchers.IO) {
            ContextUtil.initializer.ipcClient
                .requestSingle(90, event, downloadId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).blockingGet()
        }
    }

    private fun requestAsyncIpc(event: Int) {
        // The payload is always null, so only events without arguments use this helper.
        ContextUtil.initializer.ipcClient.requestAsync(90, event, null)
    }

    /**
     * Blocks until the main process answers and may return null, which callers turn into
     * TaskNotFoundException.
     */
    private fun requestSyncIpc(event: Int, data: String?): String? {
        return ContextUtil.initializer.ipcClient.requestSync(90, event, data)
    }

    private fun notifyListenerSuccess(
        listener: DownloadListener, downloadId: String
    ) {
        listener.onSuccess(downloadId)
        disposeDisposable(downloadId)
    }

    /**
     * The entry is removed whether or not a subscription was stored, so repeated calls for the
     * same id are harmless.
     */
    private fun disposeDisposable(downloadId: String) {
        synchronized(disposableMap) {
            val disposable = disposableMap[downloadId]
            if (disposable != null) {
                disposable.dispose()
            }
            disposableMap.remove(downloadId)
        }
    }

    // Makes sure the database instance exists before the manager is used.
    private fun initDatabase() {
        // Called for its side effect of creating the database; the returned instance is ignored.
        DownloadDatabase.getDatabase(context)
    }

    /**
     * Besides swapping the entry for downloadId, this also prunes entries whose subscriptions are
     * already disposed. Example: with {a: disposed, b: live}, replaceDisposable("c", x) leaves {b:
     * live, c: x}. The old entry for downloadId is disposed first, so the prune also drops it;
     * passing null therefore just clears the id.
     */
    private fun replaceDisposable(downloadId: String, disposable: Disposable?) {
        synchronized(disposableMap) {
            val oldDisposable = disposableMap[downloadId]
            if (oldDisposable != null) {
                oldDisposable.dispose()
            }

            // Collect all the disposed.
            val emptyConnections = disposableMap.filter { it.value.isDisposed }

            // Remove all the disposed.
            emptyConnections.forEach { entry -> disposableMap.remove(entry.key) }

            if (disposable != null) {
                disposableMap[downloadId] = disposable
            }
        }
    }

    /**
     * Disposes and forgets every stored subscription, as used by cancelAll and onDestroy in a sub
     * process.
     */
    private fun disposeAllDisposables() {
        synchronized(disposableMap) {
            disposableMap.values.forEach { it.dispose() }
            disposableMap.clear() // Clear Map to remove all references
        }
    }

    /**
     * These delegated properties read the lazy fields when the instance is constructed, so the
     * lazy fields must stay declared above them or the delegate would be null.
     */
    private val disposableMap: MutableMap<String, Disposable> by disposableMapLazy

    private val downloadApiActor: DownloadApiActorImpl by downloadApiActorLazy

    private val downloadManager: DownloadManager by downloadManagerLazy
}
