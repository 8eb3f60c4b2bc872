/*
 * Keeps one process bound to an IPC service, whose class comes from IpcServer.locator, and sends
 * requests, event notifications and listener registrations over the IProcessDataService binder.
 * Calls made while no binder is held are wrapped as IpcAction objects in queuedActions and start a
 * bind. When the ServiceConnection delivers a binder, onServiceConnected stores it and drains the
 * queue in FIFO order. Results come back through ICallback stubs that feed RxJava Maybe, Single or
 * Observable emitters, or are only logged in the async variants. State is held in the volatile
 * service and isStartingService fields under the shared STATE monitor, while ipcConnectionLock and
 * a latch let only one bind attempt run at a time.
 */
package com.misadex.ipspace.ipc.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import app.ipc.IIpcClientApi
import app.ipc.IpcServer
import com.misadex.exception.IpcApiException
import com.misadex.ipspace.ipc.ICallback
import com.misadex.ipspace.ipc.IProcessDataService
import com.misadex.ipspace.ipc.IpcEventListener
import com.misadex.ipspace.ipc.client.action.IpcAction
import com.misadex.ipspace.ipc.client.action.IpcNotifyEventAction
import com.misadex.ipspace.ipc.client.action.IpcRegisterListenerAction
import com.misadex.ipspace.ipc.client.action.IpcRequestAction
import com.misadex.ipspace.ipc.client.action.IpcUnregisterListenerAction
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import logging.Logger3

private const val TAG = "IPC:Client"

/**
 * Seconds bindIpcService waits on connectingTimeout for a connection callback; any
 * ServiceConnection callback ends the wait early.
 */
private const val SERVICE_CONNECTION_CALLBACK_TIMEOUT_5_SECONDS = 5L

/**
 * Holds at most one ServiceConnection and one binder at a time; context supplies the package name
 * of the target component and is used for bindService and unbindService.
 */
class IpcClient(private val context: Context) {
    /**
     * Binder proxy for the connected service, or null while disconnected; every public entry point
     * checks this field to choose between sending at once and queueing, and isConnected reports
     * only this field.
     */
    @Volatile
    private var service: IProcessDataService? = null


    /**
     * 防止重入
     */
    @Volatile
    private var isStartingService = false
    /**
     * It is set in disconnectIpcService and cleared in reconnectIfNotKilledByMyself or when a new
     * bind starts.
     */
    private var disconnectIpcDataServiceBySelf = false
    /**
     * FIFO of work recorded while service is null: drained by onServiceConnected, emptied by
     * disconnectIpcService, and stripped of listener actions by clearEventListeners; callers add
     * from their own threads while draining may run on an io thread.
     */
    private val queuedActions = ConcurrentLinkedQueue<IpcAction>()
    /**
     * Set by bindIpcService before bindService and cleared only after unbindService;
     * connectIpcService treats a non-null connection together with a non-null service as already
     * connected.
     */
    private var connection: ServiceConnection? = null
    /**
     * Told onConnected after each connection accepted while isStartingService is true;
     * connectIpcService replaces it only with a non-null listener, and clearIpcStateChangeListener
     * removes it.
     */
    private var stateChangeListener: IIpcClientApi.ConnectionListener? = null
    /**
     * Held by an io thread for a whole bind attempt, including the latch wait;
     * onServiceDisconnected also releases it when it can.
     */
    private val ipcConnectionLock = ReentrantLock()
    /**
     * A fresh latch with count 1 for each bind attempt; clearConnectionTimeout counts it down from
     * the connection callbacks.
     */
    private var connectingTimeout: CountDownLatch? = null


    /**
     * Adds the action before anything else so it is kept whatever happens next, then starts a
     * connection unless one is already starting. The flag is read once without the lock as a cheap
     * exit and again under STATE, so two callers can't both start a bind.
     */
    private fun addActionToQueue(ipcAction: IpcAction) {
        queuedActions.add(ipcAction)
        if (isStartingService) {
            Logger3.i("IPC:Client", "addActionToQueue: isStartingService wait..")
            return
        }
        synchronized(STATE) {
            if (isStartingService) {
                Logger3.i("IPC:Client", "addActionToQueue: isStartingService wait2..")
            } else {
                Logger3.i("IPC:Client", "addActionToQueue: connectIpcDataService..")
                if (service == null) {
                    // In the process named main no bind is started here; the action stays queued
                    // until some later connection drains it.
                    if (ContextUtil.getApp().processName != "main") {
                        connectIpcService("addActionToQueue no service $ipcAction")
                    } else {
                        Logger3.e("IPC:Client", "addActionToQueue: call ipc method in main process.")
                    }
                } else {
                    // The service was set between the caller's null check and this point, so the
                    // queue is drained at once instead of waiting for a connection callback.
                    service?.let { onServiceConnected(it) }
                }
            }
        }
    }

    /**
     * Runs on an RxJava io thread: takes ipcConnectionLock, makes a new ServiceConnection and
     * latch, binds with BIND_AUTO_CREATE and waits for a callback. Any exception resets
     * isStartingService and is sent to Logger3.issueReporter.
     */
    private fun bindIpcService() {
        Schedulers.io().scheduleDirect {
            // tryLock is tried first only so a waiting attempt is logged; lock() then blocks until
            // the running attempt releases it.
            if (!ipcConnectionLock.tryLock()) {
                Logger3.i("IPC:Client", "bindIpcService connecting..waiting")
                ipcConnectionLock.lock()
            }
            try {
                connection = createServiceConnection()
                connectingTimeout = CountDownLatch(1)
                val intent = Intent()
                val packageName = context.packageName
                // The service class is looked up again on every bind, so the component follows
                // whatever locate() returns at that moment.
                val ipcServiceClassName = IpcServer.locator.locate().ipcServiceClassName
                intent.setComponent(ComponentName(packageName, ipcServiceClassName))
                Logger3.i("IPC:Client", "bindIpcService: $intent")
                val startService = context.bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
                if (!startService) {
                    Logger3.e("IPC:Client", "bindIpcService bind failed.")
                    // onServiceDisconnected clears isStartingService and service and releases the
                    // lock held by this thread, so a later call can start a new bind.
                    onServiceDisconnected()
                    return@scheduleDirect
                } else {
                    Logger3.i("IPC:Client", "bindIpcService bind ok")
                }
                // This blocks an io thread for up to 5 seconds while holding ipcConnectionLock.
                // Any bindIpcService call made meanwhile waits for the lock, so
                // only one bind attempt runs at a time. The latch is released by any of the
                // connection callbacks.
                val isConnected = connectingTimeout!!.await(SERVICE_CONNECTION_CALLBACK_TIMEOUT_5_SECONDS, TimeUnit.SECONDS)
                if (isConnected) {
                    Logger3.i("IPC:Client", "bindIpcService service connection ok")
                } else {
                    // On timeout nothing is reset: isStartingService stays true, so
                    // connectIpcService keeps returning early until a callback, a failed bind or
                    // disconnectIpcService clears it.
                    Logger3.w("IPC:Client", "bindIpcService: 系统启动服务失败")
                }
            } catch (e: Throwable) {
                updateStartingServiceFlag(false)
                Logger3.issueReporter.report(" IPC:Client bindIpcService error, msg=${e.message}", e)
            } finally {
                try {
                    // isLocked guards the case where onServiceDisconnected has already released
                    // the lock on this thread; unlock is wrapped because unlocking a ReentrantLock
                    // this thread does not hold throws IllegalMonitorStateException.
                    if (ipcConnectionLock.isLocked) {
                        ipcConnectionLock.unlock()
                    }
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "bindIpcService run: ", e)
                }
            }


        }
    }

    /**
     * Counts down only while the count is at least 1, so the first callback frees the waiting bind
     * thread and later callbacks do nothing.
     */
    private fun clearConnectionTimeout() {
        Logger3.d("IPC:Client", "clearConnectionTimeout")
        if (connectingTimeout != null && connectingTimeout!!.count >= 1) {
            connectingTimeout?.countDown()
        }
    }

    /**
     * A non-null listener is stored even when a bind is already running, so it is told about the
     * connection now being made. A new bind starts when either connection or service is null, and
     * disconnectIpcDataServiceBySelf is cleared so the next unexpected disconnect reconnects.
     */
    private fun connectIpcService(
            reason: String,
            stateChangeListener: IIpcClientApi.ConnectionListener? = null,
    ) {
        Logger3.i("IPC:Client", "connectIpcDataService()  reason = $reason ${ContextUtil.getApp().processName} ")
        if (stateChangeListener != null) {
            this.stateChangeListener = stateChangeListener
        }
        if (isStartingService) {
            Logger3.i("IPC:Client", "connectIpcDataService: connecting")
            return
        }
        // For example, after onServiceDisconnected service is null while connection is still set,
        // so a new bind with a new ServiceConnection starts.
        if (connection == null || service == null) {
            isStartingService = true
            disconnectIpcDataServiceBySelf = false
            bindIpcService()
        } else {
            Logger3.e("IPC:Client", "connectIpcDataService: already connected")
            updateStartingServiceFlag(false)
        }


    }

    /**
     * Every callback first counts the latch down so the bind thread stops waiting. A binder is
     * accepted only while isStartingService is still true; disconnectIpcService clears that flag,
     * so a binder that arrives after a self-disconnect is dropped.
     */
    private fun createServiceConnection(): ServiceConnection {
        return object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                Logger3.i("IPC:Client", "Connected: $name, process=${ContextUtil.getApp().processName}, thread: ${Thread.currentThread().name}")
                val processDataService = IProcessDataService.Stub.asInterface(binder)
                clearConnectionTimeout()
                if (isStartingService) {
                    // Android delivers ServiceConnection callbacks on the main thread, so draining
                    // the queue, which makes synchronous binder calls, is moved to an io thread.
                    Schedulers.io().scheduleDirect {
                        onServiceConnected(processDataService)
                        // Runs after the drain, so the listener is called once the queued actions
                        // have been processed.
                        onIpcConnected()
                    }
                } else {
                    Logger3.w("IPC:Client", "onServiceConnected: disconnected by others before connected.")
                }
            }

            /**
             * Disconnect, null binding and a dead binding all take the same path: clear the latch,
             * reset state, then reconnect unless disconnectIpcService caused it.
             */
            override fun onServiceDisconnected(name: ComponentName) {
                Logger3.i("IPC:Client", "Disconnected: $name")
                clearConnectionTimeout()
                onServiceDisconnected()
                reconnectIfNotKilledByMyself()
            }

            /**
             * The service's onBind returned null, so there is no binder to use; this is handled
             * like a disconnect.
             */
            override fun onNullBinding(name: ComponentName) {
                super.onNullBinding(name)
                Logger3.e("IPC:Client", "onNullBinding: ")
                clearConnectionTimeout()
                onServiceDisconnected()
                reconnectIfNotKilledByMyself()
            }

            override fun onBindingDied(name: ComponentName) {
                super.onBindingDied(name)
                Logger3.w("IPC:Client", "onBindingDied: $name")
                clearConnectionTimeout()
                onServiceDisconnected()
                reconnectIfNotKilledByMyself()
            }
        }

    }

    /**
     * Combines the calling thread id with System.nanoTime(); for example thread 12 at nanoTime
     * 5000 gives "ipc-id-12-5000".
     */
    private fun generateRequestId(): String {
        val threadId = Thread.currentThread().id
        val timeNano = System.nanoTime()
        return "ipc-id-$threadId-$timeNano"
    }

    private fun onIpcConnected() {
        Logger3.i("IPC:Client", "onIpcConnected() called ${stateChangeListener}")
        stateChangeListener?.onConnected()
    }

    /**
     * Used while draining. If service is null the polled action is dropped. A DeadObjectException
     * nulls service, which stops the drain loop, then queues a new action with the same data and
     * starts a reconnect; any other exception drops the event after logging.
     */
    private fun processNotifyAction(action: IpcNotifyEventAction) {
        if (service != null) {
            try {
                service!!.notifyEvent(action.eventId, action.data)
            } catch (e: Exception) {
                Logger3.e("IPC:Client", "processNotifyAction: $action", e)
                if (e is DeadObjectException) {
                    service = null
                    // The new action goes behind whatever is still queued. reconnectIpcService
                    // then removes every queued listener action, and its own connect call returns
                    // early because addActionToQueue has already started the bind.
                    addActionToQueue(IpcNotifyEventAction(action.eventId, action.data))
                    reconnectIpcService("processNotifyAction DeadObjectException reconnect")
                }
            }
        }
    }

    /**
     * The listener's hashCode is its id on the service side, the same key processUnregisterAction
     * sends, so unregistering needs the same object or one with an equal hashCode. Any failure,
     * including a null service, is logged and the registration is lost.
     */
    private fun processRegisterAction(action: IpcRegisterListenerAction) {
        val listenerId = action.listener.hashCode()
        try {
            Logger3.i("IPC:Client", "processRegisterAction: $action")
            service!!.registerIpcEventListener(action.eventId, listenerId, action.listener)
        } catch (e: Throwable) {
            Logger3.e("IPC:Client", "processRegisterAction: ERROR ", e)
        }
    }

    private fun processRequestAction(action: IpcRequestAction) {
        try {
            // A non-null data Bundle selects requestWithBundle; otherwise jsonData is sent through
            // request.
            if (action.data != null) {
                service!!.requestWithBundle(
                    action.requestId,
                    action.actorId,
                    action.actionId,
                    action.data,
                    action.callback
                )
            } else {
                service!!.request(
                    action.requestId,
                    action.actorId,
                    action.actionId,
                    action.jsonData,
                    action.callback
                )
            }

        } catch (e: Exception) {
            // A failed send is reported to the request's own callback with code 30007, so Rx
            // subscribers get an IpcApiException, while requestAsync callbacks only log it.
            Logger3.e("IPC:Client", "onServiceConnected: send request", e)
            try {
                action.callback.onError(
                    action.requestId,
                    30007,
                    "send request error",
                    Log.getStackTraceString(e)
                )
            } catch (e: Exception) {
                Logger3.e("IPC:Client", "onServiceConnected: send request onError", e)
            }

        }
    }

    /**
     * Never queued: unregisterEventListener calls it directly, so nothing is sent while
     * disconnected. A null listener is sent as id 0, the form clearEventListeners uses.
     */
    private fun processUnregisterAction(action: IpcUnregisterListenerAction) {
        try {
            if (service != null) {
                if (action.listener == null) {
                    service!!.unregisterIpcEventListener(action.eventId, 0)
                    return
                }
                val listenerId = action.listener!!.hashCode();
                service!!.unregisterIpcEventListener(action.eventId, listenerId)
            }
        } catch (e: Throwable) {
            Logger3.e("IPC:Client", "processUnregisterAction: eventId=" + action.eventId, e)
        }

    }

    /**
     * The self-disconnect flag skips one reconnect and is then cleared, so a later unexpected
     * disconnect reconnects again.
     */
    private fun reconnectIfNotKilledByMyself() {
        if (!disconnectIpcDataServiceBySelf) {
            Logger3.i("IPC:Client", "onServiceDisconnected: not by me, reconnect. process=" + ContextUtil.getApp().processName)
            reconnectIpcService("processNotKilledByMyself reconnect")
        } else {
            disconnectIpcDataServiceBySelf = false
        }
    }


    /**
     * Before connecting, removes queued listener actions and asks the service to drop all
     * listeners of this process's event: process pendant maps to PENDANT_IPC_EVENT, wallpaper to
     * WALLPAPER_IPC_EVENT, and other processes only have their queue cleaned. That unregister goes
     * out only while service is still set.
     */
    private fun reconnectIpcService(reason: String = "disconnect->reconnect") {
        Logger3.i("IPC:Client", "reconnectIpcService() called")
        val processName = ContextUtil.getApp().processName
        val pendantEventId = "PENDANT_IPC_EVENT"
        val wallpaperEventId = "WALLPAPER_IPC_EVENT"
        val eventIdToClear = when (processName) {
            "pendant" -> pendantEventId
            "wallpaper" -> wallpaperEventId
            else -> {
                null
            }
        }
        clearEventListeners(eventIdToClear)
        connectIpcService(reason)

    }

    /**
     * A null or empty result completes the Maybe empty, any other text is emitted as its value,
     * and the success code is not read; exceptions thrown by the emitter are logged and dropped.
     */
    private fun wrapCallbackWithMaybeEmitter(emitter: MaybeEmitter<String>): ICallback {
        return object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String?, data: Bundle?) {
                Logger3.i("IPC:Client", "onSuccess() called with: reqId = $reqId, code = $code, jsonResult = $jsonResult")
                try {
                    if (jsonResult.isNullOrEmpty()) {
                        emitter.onComplete()
                    } else {
                        emitter.onSuccess(jsonResult)
                    }
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onSuccess:  $e")
                }
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.i("IPC:Client", "onError() called with: reqId = $reqId, code = $code, message = $message")
                try {
                    emitter.onError(IpcApiException(reqId, code, message, trace))
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onError: ", e)
                }
            }
        }
    }

    /**
     * On success, code 0 completes the stream, code 1 emits jsonResult and leaves the stream open
     * for further callbacks, and any other code errors. A null jsonResult errors before the code
     * is read, so onSuccess(id, 0, null, …) errors instead of completing.
     */
    private fun wrapCallbackWithObservableEmitter(emitter: ObservableEmitter<String>): ICallback {
        return object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String?, data: Bundle?) {
                try {
                    if (jsonResult == null) {
                        emitter.onError(IllegalStateException("exe action expect an object but return null"))
                    } else {
                        when (code) {
                            0 -> emitter.onComplete()
                            1 -> emitter.onNext(jsonResult)
                            else -> emitter.onError(IllegalStateException("invalid code: $code"))
                        }
                    }
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallbackWithObservableEmitter onSuccess:  $e")
                }
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.i("IPC:Client", "onError reqId = $reqId, code = $code, message = $message")
                try {
                    emitter.onError(IpcApiException(reqId, code, message, trace))
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallbackWithObservableEmitter onSuccess:  $e")
                }
            }
        }
    }

    /**
     * Only the Bundle counts: a null data errors the Single, and jsonResult and code are ignored.
     */
    private fun wrapCallbackWithSingleBundleEmitter(emitter: SingleEmitter<Bundle>): ICallback {
        return object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String?, data: Bundle?) {
                Logger3.i("IPC:Client", "onSuccess reqId = $reqId, code = $code")
                try {
                    if (data == null) {
                        emitter.onError(IllegalStateException("exec action expect an object but return null"))
                    } else {
                        emitter.onSuccess(data)
                    }
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onSuccess:  $e")
                }
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.i("IPC:Client", "onError reqId = $reqId, code = $code, message = $message")
                try {
                    emitter.onError(IpcApiException(reqId, code, message, trace))
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onSuccess:  $e")
                }
            }
        }
    }

    /**
     * Only null is an error, so an empty string succeeds here, whereas the Maybe variant completes
     * empty for it.
     */
    private fun wrapCallbackWithSingleEmitter(emitter: SingleEmitter<String>): ICallback {
        return object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String?, data: Bundle?) {
                Logger3.i("IPC:Client", "onSuccess reqId = $reqId, code = $code")
                try {
                    if (jsonResult == null) {
                        emitter.onError(IllegalStateException("exe action expect an object but return null"))
                    } else {
                        emitter.onSuccess(jsonResult)
                    }
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onSuccess:  $e")
                }
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.i("IPC:Client", "onError reqId = $reqId, code = $code, message = $message")
                try {
                    emitter.onError(IpcApiException(reqId, code, message, trace))
                } catch (e: Throwable) {
                    Logger3.e("IPC:Client", "wrapCallback onSuccess:  $e")
                }
            }
        }
    }

    /**
     * Removes every queued register and unregister action whatever their event id; eventId is used
     * only for the unregister-all call that follows. removeIf needs API 24 (N), so older devices
     * remove through the queue's iterator.
     */
    fun clearEventListeners(eventId: String?) {
        Logger3.i("IPC:Client", "clearEventListeners called")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            queuedActions.removeIf { action -> action is IpcRegisterListenerAction || action is IpcUnregisterListenerAction }
        } else {
            val iterator = queuedActions.iterator()
            while (iterator.hasNext()) {
                val action = iterator.next()
                if (action is IpcRegisterListenerAction ||
                    action is IpcUnregisterListenerAction
                ) {
                    iterator.remove()
                }
            }
        }
        if (eventId != null) {
            unregisterEventListener(eventId, null)
        }
    }

    fun clearIpcStateChangeListener() {
        stateChangeListener = null
    }

    /**
     * Public way to connect and be told when the connection is accepted; does nothing while a bind
     * is already starting, apart from storing the listener.
     */
    fun connectWithStateListener(
            reason: String,
            connectionListener: IIpcClientApi.ConnectionListener?,
    ) {
        Logger3.i("IPC:Client", "connectWithStateListener: $connectionListener")
        connectIpcService(reason, connectionListener)
    }

    fun disconnect() {
        disconnectIpcService()
    }

    /**
     * The self flag is set before unbinding so a disconnect callback that follows does not
     * reconnect. Clearing isStartingService makes a binder that arrives late for this connection
     * get dropped. Queued requests are discarded, so their Rx emitters never get a result.
     */
    fun disconnectIpcService() {
        Logger3.i("IPC:Client", "disconnectIpcService: $isStartingService")
        // A null connection means bindIpcService never ran or it was already unbound, so there is
        // nothing to unbind. Only local state is reset.
        if (connection == null) {
            // In this path disconnectIpcDataServiceBySelf is left as it is.
            service = null
            isStartingService = false
            queuedActions.clear()
            return
        }
        try {
            disconnectIpcDataServiceBySelf = true
            queuedActions.clear()
            isStartingService = false
            if (connection != null) {
                // unbindService is called whenever a connection exists, including one that is
                // bound but not yet connected.
                context.unbindService(connection!!)
                connection = null
                service = null
            }
            Logger3.i("IPC:Client", "disconnectIpcService: done")
        } catch (e: Throwable) {
            // If unbindService throws, for example IllegalArgumentException for a connection that
            // is not registered, connection and service keep their values.
            Logger3.e("IPC:Client", "disconnectIpcService: ", e)
        }

    }

    fun isConnected(): Boolean {
        return service != null;
    }

    fun isConnecting(): Boolean {
        return isStartingService
    }

    /**
     * Sends the event with an empty Bundle.
     */
    fun notifyEvent(eventId: String) {
        notifyEvent(eventId, Bundle())
    }

    /**
     * Sent on the caller's thread when connected. On DeadObjectException service is still set, so
     * addActionToQueue drains at once with the dead binder; processNotifyAction then fails again,
     * nulls service, queues the event a second time and starts the bind, and the reconnect call
     * here only cleans the queue.
     */
    fun notifyEvent(eventId: String, data: Bundle) {
        Logger3.i("IPC:Client", "notifyEvent() called with: eventId = $eventId")
        if (service == null) {
            Logger3.w("IPC:Client", "notifyEvent: addActionToQueue ")
            addActionToQueue(IpcNotifyEventAction(eventId, data))
            return
        }
        try {
            service!!.notifyEvent(eventId, data)
        } catch (e: Exception) {
            Logger3.e("IPC:Client", "sendEvent: ", e)
            if (e is DeadObjectException) {
                addActionToQueue(IpcNotifyEventAction(eventId, data))
                reconnectIpcService("notifyEvent DeadObjectException reconnect")
            }
        }
    }

    /**
     * Sets the binder and clears isStartingService under STATE, then drains the queue under STATE.
     * Each process method catches its own errors, so one failing action doesn't stop the rest. A
     * caller that reaches the synchronized block in addActionToQueue waits until the drain ends.
     */
    fun onServiceConnected(service: IProcessDataService) {
        synchronized(STATE) {
            this.service = service
            this.isStartingService = false
        }
        if (queuedActions.isEmpty()) {
            return
        }
        synchronized(STATE) {
            Logger3.i("IPC:Client", "onServiceConnected: queue size=${queuedActions.size}")
            // The loop stops if service is nulled by a disconnect during the drain. Actions not
            // yet processed stay queued for the next connection.
            while (this.service != null) {
                val action = queuedActions.poll() ?: break
                when (action) {
                    is IpcRequestAction -> {
                        processRequestAction(action)
                    }
                    is IpcUnregisterListenerAction -> {
                        processUnregisterAction(action)
                    }
                    is IpcRegisterListenerAction -> {
                        processRegisterAction(action)
                    }
                    is IpcNotifyEventAction -> {
                        processNotifyAction(action)
                    }
                }
            }
        }
    }

    /**
     * unlock succeeds only on the thread that holds the lock, as in the failed-bind path of
     * bindIpcService; from a callback thread it throws IllegalMonitorStateException, which is
     * logged. connection and the queue are left untouched.
     */
    fun onServiceDisconnected() {
        try {
            if (ipcConnectionLock.isLocked) {
                ipcConnectionLock.unlock()
            }
        } catch (e: Throwable) {
            Logger3.w("IPC:Client", "onServiceDisconnected unlock: $e")
        }
        synchronized(STATE) {
            isStartingService = false
            service = null
        }
    }

    /**
     * Registered at once on the caller's thread when connected, otherwise queued;
     * clearEventListeners can remove a queued registration, including when reconnectIpcService
     * calls it.
     */
    fun registerEventListener(eventId: String, listener: IpcEventListener) {
        Logger3.i("IPC:Client", "registerEventListener eventId=$eventId, listener=$listener")
        val action = IpcRegisterListenerAction(eventId, listener)
        if (service == null) {
            Logger3.i("IPC:Client", " registerEventListener: service == null addActionToQueue $eventId")
            addActionToQueue(action)
            return
        }
        processRegisterAction(action)
    }

    /**
     * Fire and forget: the callback only logs. When connected the call goes out on an io thread
     * and a send error is only logged; when queued, processRequestAction passes a send error to
     * the callback's onError.
     */
    fun requestAsync(actorId: Int, actionId: Int, jsonData: String?) {
        val requestId = generateRequestId()
        Logger3.d("IPC:Client", "requestAsync reqId=$requestId, actorId =$actorId, actionId =$actionId, jsonData =$jsonData")
        val callback = object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String, data: Bundle?) {
                Logger3.i("IPC:Client", "onSuccess() called with: reqId = $reqId, code = $code, jsonResult = $jsonResult")
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.w("IPC:Client", "onError() called with: reqId = $reqId, code = $code, message = $message")
            }
        }
        if (service == null) {
            Logger3.i("IPC:Client", "requestAsync: addActionToQueue requestId=$requestId")
            addActionToQueue(IpcRequestAction(requestId, actorId, actionId, jsonData, callback))
            return
        }
        Schedulers.io().scheduleDirect {
            try {
                service!!.request(requestId, actorId, actionId, jsonData, callback)
            } catch (e: Exception) {
                Logger3.e("IPC:Client", "request: $requestId,$actorId-$actionId", e)
            }
        }
    }

    /**
     * Same as requestAsync but carries a Bundle, an empty one by default; the queued action is
     * built with an empty jsonData string next to the Bundle.
     */
    fun requestAsyncWithBundle(actorId: Int, actionId: Int, data: Bundle? = Bundle()) {
        val requestId = generateRequestId()
        Logger3.i("IPC:Client", "requestAsyncWithBundle reqId=$requestId, actorId =$actorId, actionId =$actionId, data =$data")
        val callback = object : ICallback.Stub() {
            override fun onSuccess(reqId: String, code: Int, jsonResult: String, data: Bundle) {
                Logger3.i("IPC:Client", "onSuccess() called with: reqId = $reqId, code = $code, data = $data")
            }

            override fun onError(reqId: String, code: Int, message: String, trace: String) {
                Logger3.w("IPC:Client", "onError() called with: reqId = $reqId, code = $code, message = $message")
            }
        }
        if (service == null) {
            Logger3.i("IPC:Client", "requestAsync: addActionToQueue requestId=$requestId")
            addActionToQueue(IpcRequestAction(requestId, actorId, actionId, "", callback, data))
            return
        }
        Schedulers.io().scheduleDirect {
            try {
                service!!.requestWithBundle(requestId, actorId, actionId, data, callback)
            } catch (e: Exception) {
                Logger3.e("IPC:Client", "request: $requestId,$actorId-$actionId", e)
            }
        }
    }

    /**
     * The request id is made once, when requestMaybe is called, and each subscription sends a new
     * request with that same id. While disconnected the Maybe stays pending until a drain sends
     * it. A RemoteException, including DeadObjectException, becomes IpcApiException code 30007 and
     * does not trigger a reconnect.
     */
    fun requestMaybe(actorId: Int, actionId: Int, jsonData: String?): Maybe<String> {
        val requestId = "Maybe_" + generateRequestId()
        Logger3.i("IPC:Client", "requestMaybe() requestId=$requestId, actorId=$actorId, actionId=$actionId, jsonData=$jsonData")
        return Maybe.create { emitter ->
            val callback = wrapCallbackWithMaybeEmitter(emitter)
            if (service == null) {
                addActionToQueue(IpcRequestAction(requestId, actorId, actionId, jsonData, callback))
            } else try {
                service!!.request(requestId, actorId, actionId, jsonData, callback)
            } catch (e: RemoteException) {
                Logger3.e("IPC:Client", "request: ", e)
                try {
                    emitter.onError(
                        IpcApiException(
                            requestId,
                            30007,
                            "send request error",
                            Log.getStackTraceString(e)
                        )
                    )
                } catch (th: Throwable) {
                    Logger3.e(
                        "IPC:Client",
                        "requestMaybe $actorId-$actionId: call onError failed.",
                        th
                    )
                }
            }
        }
    }

    /**
     * Results arrive as described for wrapCallbackWithObservableEmitter; queueing and send errors
     * work as in requestMaybe, with an "Observable_" prefix on the id.
     */
    fun requestObservable(actorId: Int, actionId: Int, jsonData: String?): Observable<String> {
        val requestId = "Observable_${generateRequestId()}"
        Logger3.i("IPC:Client", "requestObservable Id = $requestId, actorId =$actorId, actionId = $actionId, jsonData = $jsonData")
        return Observable.create { emitter ->
            val callback = wrapCallbackWithObservableEmitter(emitter)
            if (service == null) {
                Logger3.i("IPC:Client", "addActionToQueue requestId=$requestId")
                addActionToQueue(IpcRequestAction(requestId, actorId, actionId, jsonData, callback))
                return@create
            }
            try {
                service!!.request(requestId, actorId, actionId, jsonData, callback)
            } catch (e: RemoteException) {
                Logger3.e("IPC:Client", "request: ", e)
                try {
                    emitter.onError(
                        IpcApiException(
                            requestId,
                            30007,
                            "send request error",
                            Log.getStackTraceString(e)
                        )
                    )
                } catch (th: Throwable) {
                    Logger3.e(
                        "IPC:Client",
                        "requestObservable $actorId-$actionId: call onError failed.",
                        th
                    )
                }
            }
        }
    }

    /**
     * Emits the service's JSON reply; queueing and send errors work as in requestMaybe.
     */
    fun requestSingle(actorId: Int, actionId: Int, jsonData: String?): Single<String> {
        val requestId = generateRequestId()
        Logger3.i("IPC:Client", "requestSingle() requestId = $requestId, actorId =$actorId, actionId = $actionId, jsonData = $jsonData")
        return Single.create { emitter ->
            val callback = wrapCallbackWithSingleEmitter(emitter)
            if (service == null) {
                Logger3.i("IPC:Client", "addActionToQueue requestId=$requestId")
                addActionToQueue(IpcRequestAction(requestId, actorId, actionId, jsonData, callback))
                return@create
            }
            try {
                service!!.request(requestId, actorId, actionId, jsonData, callback)
            } catch (e: RemoteException) {
                Logger3.e("IPC:Client", "request: ", e)
                try {
                    emitter.onError(
                        IpcApiException(
                            requestId,
                            30007,
                            "send request error",
                            Log.getStackTraceString(e)
                        )
                    )
                } catch (th: Throwable) {
                    Logger3.e("IPC:Client", "requestSingle $actorId-$actionId: call onError failed.", th)
                }
            }
        }
    }

    /**
     * Emits the reply Bundle, sending an empty Bundle by default; while disconnected it queues the
     * action with an empty jsonData string next to data.
     */
    fun requestSingleWithBundle(actorId: Int, actionId: Int, data: Bundle? = Bundle()): Single<Bundle> {
        val requestId = generateRequestId()
        Logger3.i("IPC:Client", "requestSingle() requestId = $requestId, actorId =$actorId, actionId = $actionId, data = $data")
        return Single.create { emitter ->
            val callback = wrapCallbackWithSingleBundleEmitter(emitter)
            if (service == null) {
                Logger3.i("IPC:Client", "addActionToQueue requestId=$requestId")
                addActionToQueue(IpcRequestAction(requestId, actorId, actionId, "", callback, data))
                return@create
            }
            try {
                service!!.requestWithBundle(requestId, actorId, actionId, data, callback)
            } catch (e: RemoteException) {
                Logger3.e("IPC:Client", "request: ", e)
                try {
                    emitter.onError(
                        IpcApiException(
                            requestId,
                            30007,
                            "send request error",
                            Log.getStackTraceString(e)
                        )
                    )
                } catch (th: Throwable) {
                    Logger3.e("IPC:Client", "requestSingle $actorId-$actionId: call onError failed.", th)
                }
            }
        }
    }

    /**
     * Blocks the caller's thread for the binder call and never queues; with no service it throws
     * IllegalStateException, and a RemoteException from the call reaches the caller.
     */
    fun requestSync(actorId: Int, actionId: Int, jsonData: String?): String? {
        Logger3.i("IPC:Client", "requestSync actorId=$actorId, actionId=$actionId, jsonData=$jsonData")
        if (service == null) {
            throw IllegalStateException("service not started. isStarting=${isStartingService}")
        }
        return service!!.requestSync(actorId, actionId, jsonData)
    }

    /**
     * Sends the unregister at once if connected and does nothing otherwise; a null listener
     * removes all listeners of eventId by sending id 0.
     */
    fun unregisterEventListener(eventId: String, listener: IpcEventListener?) {
        Logger3.i("IPC:Client", "unregisterEventListener eventId = $eventId, listener = $listener")
        processUnregisterAction(IpcUnregisterListenerAction(eventId, listener))
    }

    /**
     * Writes the flag under STATE so it doesn't interleave with the drain in onServiceConnected or
     * the checks in addActionToQueue.
     */
    fun updateStartingServiceFlag(isStartingService: Boolean) {
        synchronized(STATE) {
            this.isStartingService = isStartingService
        }
    }

    companion object {
        /**
         * Lives in the companion object, so every IpcClient instance synchronizes on this same
         * monitor.
         */
        private val STATE = Any()
    }
}
