/*
 * Routes numbered IPC actions to DownloadApi and returns each outcome as a string, a Single or an
 * Observable of IpcResult. Synchronous query actions run on the caller's thread through
 * handleSyncRequest. Maintenance actions are launched on the app coroutine scope and answer
 * {"code":0} at once. Negative single-shot actions run their block in that scope and resolve a
 * Single tagged with the requestId. The streaming actions -1 and 8 attach a listener that turns
 * download callbacks into Observable items and terminal events.
 */
package com.misadex.ipspace.download.api.ipc

import actor.BaseIpcActor
import actor.IpcActor
import api.DownloadApi
import com.misadex.download.data.DownloadRequest
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import ipc.IpcResult
import json.GsonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import listener.DownloadListener
import logging.Logger

class DownloadApiActorImpl : BaseIpcActor(), IpcActor {

    /**
     * The scope is read from the application once, at construction, and every coroutine this class
     * launches runs in it rather than in anything tied to a subscriber.
     */
    private val scope: CoroutineScope = ContextUtil.getApp().getScope()
    /**
     * Resolved on first use, although several branches below call DownloadApi.get() directly
     * instead of going through this property.
     */
    private val downloadApi: DownloadApi by lazy {
        DownloadApi.get()
    }

    /**
     * Actions 1, 2, 3, 12, 13 and 14 need a non-null jsonData. For 1–3 and 12 the !! is evaluated
     * before handleSyncRequest is entered, so a null escapes its try.
     */
    override fun handleAction(action: Int, jsonData: String?): String {
        return when (action) {
            1 -> handleSyncRequest(jsonData!!) { downloadApi.fetchDownloads(it).toString() }
            2 -> handleSyncRequest(jsonData!!) { downloadApi.getDownloadInfo(it).toString() }
            3 -> handleSyncRequest(jsonData!!) { downloadApi.getDownloadingInfo(it).toString() }
            // Actions 4–7 and 10 return {"code":0} before the launched work has run, so the caller
            // never sees whether that work succeeded.
            4 -> { scope.launch { DownloadApi.get().clearAll() }; "{\"code\":0}" }
            5 -> { scope.launch { DownloadApi.get().checkDownloads() }; "{\"code\":0}" }
            6 -> { scope.launch { DownloadApi.get().clearAllFiles() }; "{\"code\":0}" }
            7 -> { scope.launch { DownloadApi.get().clearAllDb() }; "{\"code\":0}" }
            10 -> { scope.launch { DownloadApi.get().checkPropertyUpdates() }; "{\"code\":0}" }
            12 -> handleSyncRequest(jsonData!!) { downloadApi.getDownloadHistory(it).toString() }
            // Called outside handleSyncRequest, so an exception from getListenerType propagates to
            // the caller.
            13 -> DownloadApi.get().getListenerType(jsonData!!).toString()
            14 -> {
                runCatching {
                    // "a,b" becomes ["a","b"] and "a" becomes ["a"]. Any failure is logged by
                    // runCatching, and the action still answers {"code":0}.
                    val ids = if (jsonData!!.contains(",")) jsonData.split(",") else listOf(jsonData)
                    DownloadApi.get().clearIpcListeners(ids)
                }.onFailure { Logger.e("DownloadApiActorImpl", "handleAction: ACTION_CLEAR_IPC_LISTENER", it) }
                "{\"code\":0}"
            }

            else -> "{\"code\":0}"
        }
    }

    /**
     * 同步请求 公共逻辑
     */
    private fun handleSyncRequest(data: String, block: (String) -> String): String {
        // The block's string is returned unchanged, and any Exception is logged and turned into an
        // empty string.
        return try {
            block.invoke(data)
        } catch (e: Exception) {
            Logger.e("DownloadApiActorImpl", "handleIpcSyncRequest: ", e)
            ""
        }
    }

    override fun handleAsync(
        requestId: String,
        action: Int,
        jsonData: String?
    ): Single<IpcResult> {
        // An unknown action throws here, synchronously, instead of producing a failed Single.
        return when (action) {
            -6 -> handleIpcSingleRequest(requestId, jsonData!!) { downloadApi.remove(it).toString() }
            -5 -> handleIpcSingleRequest(requestId, jsonData!!) { downloadApi.pause(it); "{\"code\":0}" }
            -4 -> handleIpcSingleRequest(requestId, jsonData!!) { downloadApi.resume(it); "{\"code\":0}" }
            -3 -> handleIpcSingleRequest(requestId, jsonData!!) { downloadApi.checkDownload(it); "{\"code\":0}" }
            -2 -> handleIpcSingleRequest(requestId, jsonData!!) { downloadApi.checkPropertyUpdate(it); "{\"code\":0}" }
            else -> throw UnsupportedOperationException("unknown action =$action")
        }

    }

    override fun handleObservableAsync(
        requestId: String,
        action: Int,
        jsonData: String?
    ): Observable<IpcResult> {
        Logger.d(
            "DownloadApiActorImpl",
            "handleObservableAsync: requestId $requestId ,jsonData : $jsonData"
        )
        return when (action) {
            -1 -> enqueueDownloadObservable(requestId, jsonData!!)
            8 -> updateDownloadListenerObservable(
                requestId,
                jsonData!!
            )
            else -> throw UnsupportedOperationException("unknown action =$action")
        }
    }

    /**
     * Deferred by Observable.create, so each subscription parses the JSON again and enqueues its
     * own request.
     */
    private fun enqueueDownloadObservable(
        requestId: String,
        jsonData: String
    ): Observable<IpcResult> {
        return Observable.create { emitter ->
            Logger.i(
                "DownloadApiActorImpl",
                "ipcEnqueueDownload: requestId $requestId ,jsonData : $jsonData"
            )
            val request = GsonHolder.get().fromJson(jsonData, DownloadRequest::class.java)
            // The listener is attached before enqueue is launched, so callbacks from the very
            // start of the download reach this emitter.
            request.setDownloadListener(DownloadProgressListener(emitter, requestId))
            // An exception from enqueue is logged and sent to the emitter as an error.
            scope.launch {
                try {
                    downloadApi.enqueue(request)
                } catch (e: Exception) {
                    Logger.e("DownloadApiActorImpl", "ipcEnqueueDownload: ", e)
                    emitter.tryOnError(e)
                }
            }
        }
    }

    private fun updateDownloadListenerObservable(
        requestId: String,
        jsonData: String
    ): Observable<IpcResult> {
        // updateDownloadListener runs on the subscribing thread. tryOnError drops the error
        // without throwing if the downstream is already disposed.
        return Observable.create { emitter ->
            val listener = DownloadUpdateListener(emitter, requestId)
            try {
                downloadApi.updateDownloadListener(jsonData, listener)
            } catch (e: Exception) {
                Logger.e("DownloadApiActorImpl", "ipcUpdateDownloadListener: ", e)
                emitter.tryOnError(e)
            }
        }
    }

    private fun handleIpcSingleRequest(
        requestId: String,
        jsonData: String,
        block: suspend (String) -> String
    ): Single<IpcResult> {
        // Completion happens inside the launched coroutine. Unlike tryOnError, onError after
        // disposal is routed to RxJava's global error handler.
        return Single.create<IpcResult> { emitter ->
            scope.launch {
                try {
                    val result = block(jsonData)
                    emitter.onSuccess(IpcResult(requestId, result))
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Bridges DownloadListener callbacks to one ObservableEmitter, tagging every item with the
     * requestId that was passed in.
     */
    class DownloadProgressListener(
        private val emitter: ObservableEmitter<IpcResult>,
        private val requestId: String
    ) : DownloadListener {
        override fun onProgress(downloadId: String, progress: Double, bytes: Long) {
            // Progress and bytes are joined with a comma, for example 0.5 and 1024 give
            // "0.5,1024".
            emitter.onNext(IpcResult(requestId, "$progress,$bytes"))
        }

        override fun onSuccess(downloadId: String) {
            emitter.onComplete()
        }

        override fun onError(downloadId: String, errorMessage: String, point2: Int) {
            // The message and the integer are joined into one exception text, for example
            // "failed,2".
            emitter.onError(Exception("$errorMessage,$point2"))
        }

        override fun getType(): Int {
            return 3
        }

        override fun onUnregistered(downloadId: String) {
            Logger.d("DownloadApiActorImpl", "listener unregistered  $downloadId");
            // Unregistration completes the stream just like success does, so a subscriber cannot
            // tell the two apart by the terminal event.
            emitter.onComplete()
        }
    }

    /**
     * Has the same callback mapping as DownloadProgressListener and is used by action 8 through
     * updateDownloadListener.
     */
    class DownloadUpdateListener(
        private val emitter: ObservableEmitter<IpcResult>,
        private val requestId: String
    ) : DownloadListener {
        override fun onProgress(downloadId: String, progress: Double, bytes: Long) {
            emitter.onNext(IpcResult(requestId, "$progress,$bytes"))
        }

        override fun onSuccess(downloadId: String) {
            emitter.onComplete()
        }

        override fun onError(downloadId: String, errorMessage: String, point2: Int) {
            emitter.onError(Exception("$errorMessage,$point2"))
        }

        override fun getType(): Int {
            return 3
        }

        override fun onUnregistered(downloadId: String) {
            Logger.d("DownloadApiActorImpl", "listener unregistered  $downloadId");
            emitter.onComplete()
        }
    }
}
