/*
 * Routes numbered IPC actions to the download API in three styles. handleAction answers
 * synchronously. Its queries run inline and return their result as text. Its bulk commands are
 * launched on the shared coroutine scope and answered at once with a fixed code-0 JSON.
 * handleAsync wraps single-task commands in a Single that completes when their coroutine finishes.
 * handleObservableAsync turns enqueueing, or attaching to an existing task, into an Observable fed
 * by a DownloadListener: progress arrives as "percent,totalBytes" messages tagged with the request
 * id, and success or cancel ends the stream.
 */
package com.misadex.download.ipc

import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.misadex.ipspace.ipc.BaseActor
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import app.ipc.IpcMessage
import app.util.GsonUtil
import kotlinx.coroutines.launch
import download.DownloadListener
import logging.Logger3

private const val TAG = "DownloadApiActorImpl"

class DownloadApiActorImpl : BaseActor() {

    /**
     * Held as a Lazy so that IDownloadApi.getInstance() is called only the first time downloadApi
     * is read, not when the actor is constructed.
     */
    private val downloadApiLazy: Lazy<IDownloadApi> = lazy { IDownloadApi.getInstance() }
    private val downloadApi: IDownloadApi by downloadApiLazy

    /**
     * This scope runs every launched command, every Single request and every enqueue. It is read
     * once, when the actor is constructed.
     */
    private val scope = ContextUtil.initializer.scope


    override fun handleAction(action: Int, jsonData: String?): String {
        return when (action) {

            1 -> {
                // jsonData is passed to the API unchanged as the task key. A null jsonData throws
                // here, before handleIpcSyncRequest's catch can turn the failure into an empty
                // string.
                handleIpcSyncRequest(jsonData!!) { downloadApi.getStatus(it).toString() }
            }

            2 -> {
                handleIpcSyncRequest(jsonData!!) {
                    downloadApi.getSpeed(it).toString()
                }
            }

            3 -> {
                handleIpcSyncRequest(jsonData!!) { downloadApi.getProgress(it).toString() }
            }

            4 -> {
                // The code-0 reply is returned before restoreTasks runs, so it only means the
                // command was launched. Exceptions inside the coroutine never reach this caller.
                scope.launch {
                    IDownloadApi.getInstance().restoreTasks()
                }
                """{"code":0}"""
            }

            5 -> {
                scope.launch {
                    IDownloadApi.getInstance().pauseAll()
                }
                """{"code":0}"""
            }

            6 -> {
                scope.launch {
                    IDownloadApi.getInstance().resumeAll()
                }
                """{"code":0}"""
            }

            7 -> {
                scope.launch {
                    IDownloadApi.getInstance().cancelAll()
                }
                """{"code":0}"""
            }

            10 -> {
                scope.launch {
                    IDownloadApi.getInstance().pauseOnlyWifiTasks()
                }
                """{"code":0}"""
            }

            11 -> {
                scope.launch {
                    IDownloadApi.getInstance().restartFailureTasks()
                }
                """{"code":0}"""
            }


            12 -> {
                handleIpcSyncRequest(jsonData!!) { downloadApi.isTaskActive(it).toString() }
            }

            13 -> {
                // Unlike actions 1, 2, 3 and 12, this query is not wrapped by
                // handleIpcSyncRequest. An exception from hasTask therefore propagates out of
                // handleAction instead of producing "".
                val hasTask = IDownloadApi.getInstance().hasTask(jsonData!!)
                return hasTask.toString()
            }

            14 -> {
                runCatching {
                    // Ids are taken from a comma-separated list. For example, "a,b" becomes
                    // ["a","b"] and "a" becomes ["a"]. Any exception, including one from a null
                    // jsonData, is logged, and the reply is still code 0.
                    val ids = if (jsonData!!.contains(','))
                        jsonData.split(',')          // jsonData = "id1,id2,id3"
                    else
                        listOf(jsonData)             // 单个 id
                    IDownloadApi.getInstance().removeIpcDownloadListenerByIds(ids)
                }.onFailure { e ->
                    Logger3.e(TAG, "handleAction: ACTION_CLEAR_IPC_LISTENER", e)
                }
                """{"code":0}"""
            }

            else -> {
                """{"code":0}"""
            }

        }
    }

    override fun handleAsync(requestId: String, action: Int, jsonData: String?): Single<IpcMessage> {
        when (action) {

            -2 -> {
                // The lambda runs inside a coroutine. The code-0 string is emitted, tagged with
                // requestId, only after pauseTask returns without throwing; a thrown exception
                // fails the Single instead.
                return handleIpcSingleRequest(requestId, jsonData!!) {
                    downloadApi.pauseTask(it)
                    """{"code":0}"""
                }
            }

            -3 -> {
                return handleIpcSingleRequest(requestId, jsonData!!) {
                    downloadApi.resumeTask(it)
                    """{"code":0}"""
                }
            }

            -4 -> {
                return handleIpcSingleRequest(requestId, jsonData!!) {
                    downloadApi.cancelTask(it)
                    """{"code":0}"""
                }
            }

            -5 -> {
                return handleIpcSingleRequest(requestId, jsonData!!) {
                    downloadApi.restartTask(it)
                    """{"code":0}"""
                }
            }

            -6 -> {
                return handleIpcSingleRequest(requestId, jsonData!!) {
                    downloadApi.isTaskCompleted(it).toString()
                }
            }

            else -> {
                // Unknown actions throw at once from handleAsync itself rather than returning a
                // Single that fails.
                throw UnsupportedOperationException("unknown action =$action")
            }

        }
    }

    override fun handleObservableAsync(requestId: String, action: Int, jsonData: String?): Observable<IpcMessage> {
        Logger3.d(TAG, "handleObservableAsync: requestId $requestId ,jsonData : $jsonData")
        when (action) {
            -1 -> {
                return createEnqueueDownloadObservable(requestId, jsonData!!)
            }

            8 -> {
                return createUpdateDownloadObservable(requestId, jsonData!!)
            }

            else -> {
                throw UnsupportedOperationException("unknown action =$action")
            }

        }
    }

    /**
     * 创建下载的 Observable
     */
    private fun createUpdateDownloadObservable(
        requestId: String,
        jsonData: String
    ): Observable<IpcMessage> {
        // Nothing is enqueued here: jsonData is handed to setDownloadListener to attach the
        // callback. Success and cancel both complete the stream, and an error fails it with the
        // message "errorMessage,errorCode".
        return Observable.create { emitter ->
            val downloadCallback = object : DownloadListener {

                override fun getPriority(): Int = 3

                override fun onSuccess(downloadId: String) {
                    emitter.onComplete()
                }

                override fun onProgress(downloadId: String, percent: Double, totalBytes: Long) {
                    emitter.onNext(IpcMessage(requestId, "$percent,$totalBytes"))
                }

                override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
                    emitter.onError(Exception("$errorMessage,$errorCode"))
                }

                override fun onCancel(downloadId: String) {
                    Logger3.d(TAG, "listener unregistered  $downloadId")
                    emitter.onComplete()
                }

            }
            try {
                downloadApi.setDownloadListener(jsonData, downloadCallback)
            } catch (ex: Exception) {
                Logger3.e(TAG, "ipcUpdateDownloadListener: ", ex)
                // tryOnError is used because the subscriber may already have disposed the stream;
                // in that case the error is dropped instead of being treated as undeliverable.
                emitter.tryOnError(ex)
            }
        }
    }

    /**
     * 统一处理 IPC 请求和响应
     */
    private inline fun handleIpcSingleRequest(
        requestId: String,
        jsonData: String,
        crossinline execute: suspend (String) -> String
    ): Single<IpcMessage> {
        // Single.create runs once per subscription, so each subscriber launches its own coroutine
        // and calls execute again. The launched job is not linked to the emitter's disposal.
        return Single.create { emitter ->
            scope.launch {
                try {
                    val result = execute(jsonData)
                    emitter.onSuccess(IpcMessage(requestId, result))
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    private inline fun handleIpcSyncRequest(
        jsonData: String,
        crossinline execute: (String) -> String
    ): String {
        // Any Exception from execute is logged and replaced by "". For actions 1, 2, 3 and 12, an
        // empty reply therefore stands for a failure.
        return try {
            execute(jsonData)
        } catch (e: Exception) {
            Logger3.e(TAG, "handleIpcSyncRequest: ", e)
            ""
        }
    }

    private fun createEnqueueDownloadObservable(
        requestId: String,
        jsonData: String
    ): Observable<IpcMessage> {
        // Parsing and enqueueing happen only when the Observable is subscribed, and they are
        // repeated for each subscriber.
        return Observable.create { emitter ->
            ipcEnqueueDownload(requestId, jsonData, emitter)
        }
    }

    private fun ipcEnqueueDownload(
        requestId: String,
        jsonData: String,
        emitter: ObservableEmitter<IpcMessage>
    ) {
        Logger3.i(TAG, "ipcEnqueueDownload: requestId $requestId ,jsonData : $jsonData")

        // The whole payload is parsed as a DownloadRequest. A parse exception thrown here escapes
        // into Observable.create, which delivers it to the subscriber as onError.
        val request = GsonUtil.gson.fromJson(jsonData, DownloadRequest::class.java)

        // The listener is set before the enqueue coroutine is launched, so the request handed to
        // the API already carries it.
        request.downloadListener = object : DownloadListener {
            override fun getPriority(): Int = 3

            override fun onSuccess(downloadId: String) {
                emitter.onComplete()
            }

            override fun onProgress(downloadId: String, percent: Double, totalBytes: Long) {
                // For example, percent 42.5 with totalBytes 1048576 is sent as "42.5,1048576".
                // This matches the format used for updates in createUpdateDownloadObservable.
                val jsonData = "$percent,$totalBytes"
                emitter.onNext(IpcMessage(requestId, jsonData))
            }

            override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {

                val jsonData = "$errorMessage,$errorCode"
                emitter.onError(Exception(jsonData))
            }

            override fun onCancel(downloadId: String) {
                Logger3.d(TAG, "listener unregistered  $downloadId")
                emitter.onComplete()
            }
        }
        // enqueue is suspending and runs in the app scope. Further events reach the emitter
        // through the listener above; an enqueue failure ends it with an error.
        scope.launch {
            try {
                downloadApi.enqueue(request)
            } catch (e: Exception) {
                Logger3.e(TAG, "ipcEnqueueDownload: ", e)
                // tryOnError is used here because the listener may already have ended the stream
                // with onComplete or onError.
                emitter.tryOnError(e)
            }
        }
    }
}
