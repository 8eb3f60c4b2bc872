/*
 * A bound Android service whose binder lets other processes register event listeners, push events
 * and submit requests to actor handlers found by id through AppRuntime. Each request is stored in
 * requestsMap under its request id, routed by perform to a plain, Single, Maybe or Observable
 * path, and answered through the caller's ICallback. The final success or error removes the entry.
 * Events other than MAIN_IPC_EVENT flow through a PublishSubject created in onCreate and are
 * delivered to queued listeners on the computation scheduler. onDestroy disposes every tracked
 * subscription and clears all maps, so nothing pending is answered afterwards.
 */
package com.misadex.ipspace.ipc.server

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import com.misadex.exception.IpcApiException
import com.misadex.ipspace.ipc.ICallback
import com.misadex.ipspace.ipc.IProcessDataService
import com.misadex.ipspace.ipc.IpcEventListener
import com.misadex.ipspace.ipc.server.model.IpcRequestAction
import com.misadex.ipspace.ipc.server.model.ProcessEvent
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.IllgalStateErr
import com.wx.desktop.core.util.ContextUtil

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import app.datastore.SendEventHelper
import app.ipc.IpcMessage
import app.ipc.IpcServer
import logging.Logger3
import runtime.AppRuntime

class ProcessDataService : Service(), IpcDataService {
    /**
     * Holds subscriptions of Observable-style requests, keyed by request id.
     * disposeAndClearDisposable cancels and drops one of them, and onDestroy cancels all of them.
     */
    private val observableDisposablesMap = ConcurrentHashMap<String, Disposable>()
    /**
     * A plain LinkedList, so autoManage and onDestroy lock on it before touching it.
     */
    private val disposables = LinkedList<Disposable>()

    /**
     * An entry lives from request or requestWithBundle until a final success (status 0) or an
     * error removes it. Status-1 returns leave it in place so later emissions still find the
     * callback.
     */
    private val requestsMap = ConcurrentHashMap<String, IpcRequestAction?>() // 记录并追踪进行中的请求

    // eventId: listeners...
    private val ipcEventListenerMap: MutableMap<String, Queue<IpcEventListener>> =
        ConcurrentHashMap<String, Queue<IpcEventListener>>()
    /**
     * Maps a caller-supplied hash code to the listener last registered with it, so a later
     * registration overwrites an earlier one. unregisterIpcEventListener uses it to find the
     * queued instance, and hasRegisterEventId reads it. Only onDestroy removes its entries.
     */
    private val remoteListenerHashMap = ConcurrentHashMap<Int, IpcEventListener?>()
    /**
     * Stays null until onCreate. notifyProcessEvent drops non-main events while it is null.
     */
    private var subject: PublishSubject<ProcessEvent>? = null
    private var delayedAutoManage: Disposable? = null

    /**
     * Binder methods run on binder threads, which is why the listener and request maps are
     * concurrent collections.
     */
    private val binder: IProcessDataService.Stub = object : IProcessDataService.Stub() {
        override fun notifyEvent(eventId: String, data: Bundle) {
            notifyProcessEvent(eventId, data)
        }

        @Throws(RemoteException::class)
        override fun registerIpcEventListener(
            eventId: String,
            remoteHashCode: Int,
            listener: IpcEventListener
        ) {
            Logger3.logger.i(
                TAG,
                ("register eventId =" + eventId + " , remoteHashCode = " + remoteHashCode + "  , listener = " + listener)
            )
            remoteListenerHashMap.put(remoteHashCode, listener)

            // Creates an empty queue the first time an event id is registered, so later events and
            // registrations share one queue per id.
            val listeners = ipcEventListenerMap.computeIfAbsent(eventId) { ConcurrentLinkedQueue<IpcEventListener>() }
            if (listeners == null) {
                val queue = ConcurrentLinkedQueue<IpcEventListener>()
                queue.add(listener)
                ipcEventListenerMap.put(eventId, queue)
            } else {
                // 插件和壁纸特殊处理
                if (TextUtils.equals(eventId, "WALLPAPER_IPC_EVENT") ||
                    TextUtils.equals(eventId, "PENDANT_IPC_EVENT")
                ) {
                    // For wallpaper and pendant events only the newest listener is kept. A client
                    // that registers again replaces its old listener instead of being notified
                    // twice.
                    listeners.clear()
                }
                listeners.add(listener)
            }
        }

        override fun unregisterIpcEventListener(eventId: String, remoteHashCode: Int) {
            Logger3.logger.i(TAG, "unregister eventId=" + eventId + ",  " + remoteHashCode)
            val listeners = ipcEventListenerMap[eventId]
            if (listeners == null || listeners.isEmpty()) {
                Logger3.logger.i(TAG, "unregisterIpc no listeners.$remoteHashCode")
                return
            }
            // A hash code of 0 removes every listener for this event id, without consulting
            // remoteListenerHashMap.
            if (remoteHashCode == 0) {
                listeners.clear()
                return
            }

            // Finds the exact listener object stored at registration. If one hash code was
            // registered for two event ids, only the later listener is found here.
            val remoteListener = remoteListenerHashMap[remoteHashCode]
            if (remoteListener == null) {
                Logger3.logger.e(TAG, "unregister  not registered? $remoteHashCode")
                return
            }

            // The hash-code entry is kept, so hasRegisterEventId still returns true for this code
            // after unregistering.
            val removed = listeners.remove(remoteListener)
            Logger3.logger.i(TAG, "unregister removed=$removed, $remoteHashCode")
        }

        @Throws(RemoteException::class)
        override fun request(
            requestId: String?, actorId: Int, actionId: Int,
            jsonData: String?, callback: ICallback?
        ) {
            Logger3.logger.i(
                TAG, "handle " +
                        " requestId =" + requestId + ", actorId =" + actorId +
                        " , actionId =" + actionId +
                        ", jsonData = " + jsonData
            )

            // The request is rejected before anything is stored in requestsMap.
            if (callback == null || requestId == null) {
                throw RemoteException("invalid params callback == null || requestId == null")
            }

            val task = IpcRequestAction(
                requestId,
                actorId,
                actionId,
                jsonData,
                callback
            )
            // Stored before perform so the result and error handlers can look up the callback by
            // id. A repeated request id overwrites the earlier pending entry.
            requestsMap[requestId] = task
            perform(task)
        }

        override fun requestWithBundle(
            requestId: String?,
            actorId: Int,
            actionId: Int,
            data: Bundle?,
            callback: ICallback?
        ) {
            Logger3.logger.i(
                TAG, ("handle bundle" +
                        " requestId =" + requestId + ", actorId =" + actorId +
                        " , actionId =" + actionId +
                        ", data = " + data)
            )

            // A null bundle is rejected here. Passing null data would send the task down the JSON
            // path, where actions expect jsonData.
            if (callback == null || requestId == null || data == null) {
                throw RemoteException("invalid params callback == null || requestId == null")
            }

            // jsonData is null and data is set. A non-null task.data is what selects the bundle
            // handlers in createRxSingleByTask and performRxTask.
            val action: IpcRequestAction = IpcRequestAction(
                requestId,
                actorId,
                actionId,
                null,
                callback,
                data
            )
            requestsMap[requestId] = action
            perform(action)
        }

        @Throws(RemoteException::class)
        override fun requestSync(actorId: Int, actionId: Int, jsonData: String?): String {
            val actor = AppRuntime.getInstance().getRoleHandler(actorId)
            if (actor == null) {
                throw RemoteException("illegal state: actor not found or not inited yet. id:$actorId")
            }

            return actor.handle(actionId, jsonData)
        }
    }

    /**
     * Prunes subscriptions that have already finished on each add, so the list does not grow with
     * every completed request or event.
     */
    private fun autoManage(d: Disposable) {
        synchronized(disposables) {
            disposables.removeIf { it.isDisposed }
            disposables.add(d)
        }
    }

    /**
     * Wraps delivery in a Completable, so the listener calls and the retry sleep run on whatever
     * scheduler subscribes, here the computation scheduler.
     */
    private fun createNotifyEventCompletable(event: ProcessEvent): Completable {
        return Completable.fromRunnable({
            val eventId = event.eventId
            val data = event.data
            val listeners = ipcEventListenerMap[eventId]

            if (listeners == null || listeners.isEmpty()) {
                Logger3.logger.w(TAG, "notifyProcessEvent: no listener of eventId=$eventId")
                return@fromRunnable
            }

            Logger3.logger.d(
                TAG,
                "notifyProcessEvent: listener size=" + listeners.size + ",eventId=" + eventId
            )

            // 壁纸和插件事件首次通知失败时重试一次
            val needRetry = (eventId == "WALLPAPER_IPC_EVENT"
                    || eventId == "PENDANT_IPC_EVENT")

            // notifyListeners returns false if any single listener threw. The retry then notifies
            // every listener again, including ones that already succeeded. For example, with two
            // listeners where the second is dead, the first gets the event twice, 50 ms apart.
            var notifySuccess = notifyListeners(listeners, eventId, data)
            if (!notifySuccess && needRetry) {
                Logger3.logger.d(TAG, "notifyProcessEvent: retry.")
                SystemClock.sleep(50)
                notifySuccess = notifyListeners(listeners, eventId, data)
            }

            Logger3.logger.i(TAG, "notifyProcessEvent: done $notifySuccess")
        })
    }

    /**
     * Used only by performSyncTask. It calls the actor's blocking handlers inside Single.create
     * and turns any Throwable into onError, which later becomes an error callback.
     */
    private fun createRxSingleByTask(task: IpcRequestAction): Single<IpcMessage> {
        return Single.create(
            SingleOnSubscribe({ emitter: SingleEmitter<IpcMessage> ->
                val actor = AppRuntime.getInstance().getRoleHandler(
                    task.actorId
                )
                // A missing actor becomes an IllgalStateErr. It is not a CodedException, so
                // onApiActionError reports it with code 30007.
                if (actor == null) {
                    emitter.onError(
                        IllgalStateErr("actor not found or inited yet. " + task.actorId)
                    )
                    return@SingleOnSubscribe
                }
                try {
                    // Bundle requests produce an IpcMessage built by IpcMessage.create from the
                    // returned data. JSON requests wrap the handler's string result.
                    if (task.data != null) {
                        val data =
                            actor.handleBundleRequest(task.actionId, task.data)
                        emitter.onSuccess(
                            IpcMessage.create(
                                task.requestId,
                                data
                            )
                        )
                    } else {
                        val result = actor.handle(task.actionId, task.jsonData)
                        emitter.onSuccess(IpcMessage(task.requestId, result))
                    }
                } catch (t: Throwable) {
                    emitter.onError(t)
                }
            })
        )
    }

    /**
     * Each event gets its own subscription, tracked through autoManage so onDestroy can cancel
     * deliveries still running.
     */
    private fun handleNotifyEvent(event: ProcessEvent) {
        Logger3.logger.i(TAG, "handleNotifyEvent: eventId=" + event.eventId)
        createNotifyEventCompletable(event)
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    autoManage(d)
                }

                override fun onComplete() {
                    Logger3.logger.i(TAG, "handleNotifyEvent onComplete: eventId notify complete.")
                }

                override fun onError(e: Throwable) {
                    Logger3.logger.e(TAG, "handleNotifyEvent onError: ", e)
                }
            })
    }

    /**
     * Continues past failing listeners so one dead client does not block the rest. Iterating a
     * ConcurrentLinkedQueue tolerates registrations and unregistrations happening during the loop.
     */
    private fun notifyListeners(
        listeners: Queue<IpcEventListener>,
        eventId: String?,
        data: Bundle?
    ): Boolean {
        var success = true
        for (listener in listeners) {
            try {
                Logger3.logger.i(TAG, "notifyListeners: data=" + data)
                listener.onEvent(eventId, data)
            } catch (t: Throwable) {
                // A dead client is only logged, not removed from the queue, so it will fail again
                // on the next event.
                if (t is DeadObjectException) {
                    Logger3.logger.w(
                        TAG,
                        "notifyListeners: failed. client died. " + eventId + " listener=" + listener
                    )
                } else {
                    Logger3.logger.e(
                        TAG,
                        "notifyListeners: failed. " + eventId + " listener=" + listener,
                        t
                    )
                }
                success = false
            }
        }
        return success
    }

    /**
     * Uses the exception's code when it is a CodedException and 30007 otherwise. The full local
     * stack trace is sent to the caller as the remote trace.
     */
    private fun onApiActionError(e: Throwable, task: IpcRequestAction) {
        Logger3.logger.w(TAG, "onApiActionError: task =" + task + ", error:" + e)
        val code = if ((e is CodedException)) e.code else 30007
        val stacktrace = Log.getStackTraceString(e)
        returnIpcErrResult(
            IpcApiException(
                task.requestId, code,
                "cause:" + e + ", msg=" + e.message,
                stacktrace
            )
        )
    }


    /**
     * Final success: the entry is removed first, so any later result or error for the same id is
     * logged as not found and dropped.
     */
    private fun onApiActionReturnSuccess(result: IpcMessage) {
        // name carries the request id, as every IpcMessage built in this class passes
        // task.requestId first. path carries the string data.
        val id = result.name
        val data = result.path
        val bundle = result.extras
        Logger3.logger.i(
            TAG, "onApiActionReturnSuccess " +
                    "reqId =" + id + ", data =" + data + ", bundle = " + bundle
        )

        val request = requestsMap.remove(id)
        if (request == null) {
            Logger3.logger.e(
                TAG,
                "onApiActionReturnSuccess ERROR: request not found.$id"
            )
            return
        }
        val callback = request.callback
        try {
            // Status 0 marks the final result. Exceptions thrown by the callback, including a dead
            // caller process, are caught so they never reach the Rx stream.
            callback.onSuccess(id, 0, data, bundle)
        } catch (t: Throwable) {
            if (t is DeadObjectException) {
                Logger3.logger.w(
                    TAG,
                    "onApiActionReturnSuccess DeadObjectException process not exist. reqId=" + id
                )
            } else {
                Logger3.logger.e(TAG, "onApiActionReturnSuccess, reqId=" + id, t)
            }
        }
    }

    /**
     * Intermediate result of an Observable request, sent with status 1. The requestsMap entry is
     * kept for further emissions and the final completion.
     */
    private fun onApiActionSustainedReturn(result: IpcMessage) {
        val id = result.name
        val data = result.path
        val bundle = result.extras
        val request = requestsMap[id]
        if (request == null) {
            Logger3.logger.e(
                TAG,
                "onApiActionSustainedReturn ERROR: request not found.$id"
            )
            return
        }
        val callback = request.callback
        try {
            callback.onSuccess(id, 1, data, bundle)
        } catch (t: Throwable) {
            if (t is DeadObjectException) {
                Logger3.logger.w(
                    TAG,
                    "onApiActionSustainedReturn DeadObjectException process not exist. reqId=" + id
                )
            } else {
                Logger3.logger.e(TAG, "onApiActionSustainedReturn, reqId=" + id, t)
            }
        }
    }


    /**
     * Synchronous tasks go to performSyncTask. Async tasks whose request id contains "Observable"
     * (for example "x-Observable-1") go to the streaming path, and all other async tasks go to
     * performRxTask.
     */
    private fun perform(task: IpcRequestAction) {
        if (!task.isAsyncTask()) {
            performSyncTask(task)
        } else {
            if (task.requestId.contains("Observable")) {
                performRxObservableTask(task)
            } else {
                performRxTask(task)
            }
        }
    }

    private fun performRxObservableTask(task: IpcRequestAction) {
        val actor = AppRuntime.getInstance().getRoleHandler(
            task.actorId
        )
        // A missing actor is answered immediately with error code 30007 through the callback.
        if (actor == null) {
            returnIpcErrResult(
                IpcApiException(
                    task.requestId, 30007,
                    "actor not found or not inited yet. actorId:" + task.actorId,
                    "performRxObservableTask->getApiActorById"
                )
            )
            return
        }
        // Each onNext sends a status-1 result. An error or completion first disposes and forgets
        // the subscription. Completion then sends a final status-0 success with empty data, which
        // removes the request.
        val d = actor.handleObservableAsync(task.requestId, task.actionId, task.jsonData)
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({ result: IpcMessage ->
                onApiActionSustainedReturn(
                    result
                )
            },
                { t: Throwable ->
                    disposeAndClearDisposable(task.requestId)
                    onApiActionError(
                        t, task
                    )
                },
                Action {
                    disposeAndClearDisposable(task.requestId)
                    onApiActionReturnSuccess(
                        IpcMessage(task.requestId, "")
                    )
                })
        // Stored by request id so disposeAndClearDisposable and onDestroy can cancel the stream
        // before it ends.
        observableDisposablesMap[task.requestId] = d
    }

    private fun performRxTask(task: IpcRequestAction) {
        val actor = AppRuntime.getInstance().getRoleHandler(
            task.actorId
        )
        if (actor == null) {
            returnIpcErrResult(
                IpcApiException(
                    task.requestId, 30007,
                    "actor not found or not inited yet. actorId:" + task.actorId,
                    "performRxTask->getApiActorById"
                )
            )
            return
        }
        val single: Single<IpcMessage>
        if (task.data != null) {
            single = actor.handleAsyncBundleRequest(task.requestId, task.actionId, task.data)
        } else {
            // An empty Maybe becomes an IpcMessage with empty data, so the caller still receives a
            // success instead of no answer.
            if (task.requestId.contains("Maybe")) {
                single = actor.handleAsyncMaybe(task.requestId, task.actionId, task.jsonData)
                    .toSingle(IpcMessage(task.requestId, ""))
            } else {
                single = actor.handleAsync(task.requestId, task.actionId, task.jsonData)
            }
        }
        // The work runs on the io scheduler and the callbacks are invoked on the main thread. The
        // binder call itself has already returned by then.
        val d = single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result: IpcMessage ->
                onApiActionReturnSuccess(
                    result
                )
            },
                Consumer { t: Throwable ->
                    onApiActionError(
                        t, task
                    )
                })

        autoManage(d)
    }

    /**
     * Runs the actor's blocking handler on the computation scheduler and answers on the main
     * thread. The caller learns the result only through its callback.
     */
    private fun performSyncTask(task: IpcRequestAction) {
        val disposable = createRxSingleByTask(
            task
        ).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result: IpcMessage ->
                onApiActionReturnSuccess(
                    result
                )
            },
                Consumer { t: Throwable ->
                    onApiActionError(
                        t, task
                    )
                })
        autoManage(disposable)
    }

    /**
     * Removes the pending request and reports the error once. An error for an id that is no longer
     * pending, for example one already completed, is only logged.
     */
    private fun returnIpcErrResult(e: IpcApiException) {
        var id = e.requestId
        val code = e.code
        Logger3.logger.i(
            TAG, "returnIpcErrResult " +
                    "reqId =" + id + ", code =" + code +
                    ", " + e
        )

        val task = requestsMap.remove(id)
        if (task == null) {
            Logger3.logger.e(
                TAG,
                "returnIpcErrResult ERROR: request not found.$id"
            )
            return
        }

        val callback = task.callback

        try {
            // A null message is sent as an empty string. A failing callback, such as a dead
            // caller, is only logged.
            callback.onError(id, code, e.message?:"", e.remoteStackTrace)
        } catch (t: Throwable) {
            Logger3.logger.e(TAG, "returnIpcErrResult reqId=" + id, t)
        }
    }

    /**
     * Cancels the stream, if any, and forgets it. An unknown id has no effect.
     */
    override fun disposeAndClearDisposable(requestId: String) {
        var disposable = observableDisposablesMap[requestId]
        if (disposable != null) {
            disposable.dispose()
        }
        observableDisposablesMap.remove(requestId)
    }

    /**
     * True once any listener has been registered with this hash code. It stays true until
     * onDestroy, since unregistering leaves the entry in place.
     */
    override fun hasRegisterEventId(remoteHashCode: Int): Boolean {
        val remoteRegistered = remoteListenerHashMap[remoteHashCode] != null

        Logger3.logger.i(TAG, "hasRegisterEventId hashcode = $remoteHashCode $remoteRegistered")
        return remoteRegistered
    }

    override fun notifyProcessEvent(eventId: String) {
        notifyProcessEvent(eventId, Bundle())
    }

    override fun notifyProcessEvent(eventId: String, data: Bundle) {
        if (TextUtils.equals(eventId, "MAIN_IPC_EVENT")) {
            // 主进程事件直接转发，不经过 subject
            SendEventHelper.resendEvent(data)
        } else if (subject != null) {
            // Events are handed to the subject's computation-scheduler pipeline. After onDestroy
            // completes the subject, further events are ignored.
            subject!!.onNext(ProcessEvent(eventId, data))
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger3.logger.i(TAG, "onCreate() called")

        // The subject pipeline only forwards each event to handleNotifyEvent, which schedules the
        // actual delivery as a separate Completable.
        subject = PublishSubject.create<ProcessEvent>()
        subject!!.subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe(object : Observer<ProcessEvent> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(event: ProcessEvent) {
                    handleNotifyEvent(event)
                }

                override fun onError(e: Throwable) {
                    Logger3.logger.e(TAG, "subject onError: ", e)
                }

                override fun onComplete() {
                }
            })

        // Fills in the application context only when it is still unset, and reports if a context
        // is still unavailable afterwards.
        if (ContextUtil.application == null) {
            ContextUtil.application = application
            if (ContextUtil.getContext() == null) {
                Logger3.issueReporter.report("ERROR ipc service created, application not created.")
            }
        }

        // Actors are initialised before the service registers with the IPC server. getRoleHandler
        // reports actors that are not yet initialised as missing.
        ContextUtil.getInitializer().initActors()
        val server = IpcServer.locator.locate()
        server?.setService(this)
    }

    override fun onDestroy() {
        Logger3.logger.i(TAG, "onDestroy() called")

        // The service detaches from the server first, then stops events and cancels subscriptions.
        // Pending requests get no callback, because requestsMap is simply cleared.
        val server = IpcServer.locator.locate()
        if (server != null) {
            server.setService(null)
        }

        if (subject != null) {
            subject!!.onComplete()
        }

        if (delayedAutoManage != null) {
            delayedAutoManage!!.dispose()
        }
        delayedAutoManage = null

        synchronized(disposables) {
            for (d in disposables) {
                d.dispose()
            }
            disposables.clear()
        }

        // Open Observable streams are cancelled here, so their callers never receive the final
        // status-0 completion.
        for (d: Disposable in observableDisposablesMap.values) {
            d.dispose()
        }
        observableDisposablesMap.clear()

        ipcEventListenerMap.clear()
        requestsMap.clear()
        remoteListenerHashMap.clear()

        super.onDestroy()
    }

    override fun onUnbind(intent: Intent): Boolean {
        Logger3.logger.i(TAG, "onUnbind: ")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start intent carrying EVENT_ID fires that event, and a missing or null EVENT_DATA
        // bundle becomes an empty Bundle. START_STICKY can lead to a restart with a null intent,
        // which this check skips.
        if (intent != null && intent.hasExtra(EVENT_ID)) {
            val eventId = intent.getStringExtra(EVENT_ID)!!
            if (intent.hasExtra(EVENT_DATA)) {
                val bundle: Bundle? = intent.getBundleExtra(EVENT_DATA)
                notifyProcessEvent(eventId, if (bundle != null) bundle else Bundle())
            } else {
                notifyProcessEvent(eventId)
            }
        }
        return Service.START_STICKY
    }

    companion object {
        private const val TAG = "IpcDataService"

        const val EVENT_DATA: String = "EVENT_DATA"
        const val EVENT_ID: String = "EVENT_ID"
    }
}
