/*
 * Wraps an optional IpcClient behind the IIpcClientApi interface and forwards every connection,
 * listener, event and request call to it. The client is created only by init, and only when the
 * process name reported through ContextUtil.getApp() is "wallpaper" or "pendant"; in any other
 * process the field stays null. While it is null, listener and event calls log a warning and do
 * nothing, and requestSync returns null. The Maybe, Single and Observable request methods instead
 * return a stream that fails with IllegalStateException. So init has to run before any other call,
 * or requests never reach the client.
 */
package com.misadex.ipspace.ipc.client

import android.content.Context
import android.os.Bundle

import com.misadex.ipspace.ipc.IpcEventListener
import com.wx.desktop.core.util.ContextUtil

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import app.ipc.IIpcClientApi

import logging.Logger

private const val TAG = "IPC:ClientProvider"

class IpcClientApi : IIpcClientApi {
    /**
     * Null until init runs in an allowed process; nothing in this class sets it back to null.
     */
    private var client: IpcClient? = null

    /**
     * Passes eventId through unchanged, null included; with no client the call is dropped without
     * the warning the other forwarding methods log.
     */
    override fun clearEventListeners(eventId: String?) {
        client?.clearEventListeners(eventId)
    }

    override fun clearIpcStateChangeListener() {
        client?.clearIpcStateChangeListener()
    }

    /**
     * With no client this does nothing and never calls connectionListener, so a caller waiting on
     * the listener gets no callback.
     */
    override fun connect(reason: String, connectionListener: IIpcClientApi.ConnectionListener?) {
        client?.connectWithStateListener(reason, connectionListener)
    }

    override fun disconnect() {
        client?.disconnect()
    }


    /**
     * Calling this again in an allowed process replaces the current client with a new one built
     * from the given context.
     */
    fun init(context: Context) {
        Logger.i("IPC:ClientProvider", "init: $context process=${ContextUtil.getApp().getProcessName()}")
        // the IPC client only lives in the wallpaper and pendant processes
        if (ContextUtil.getApp().getProcessName() == "wallpaper" || ContextUtil.getApp().getProcessName() == "pendant") {
            this.client = IpcClient(context)
            return
        }
        // Reached in any other process; the client field is left as it was (null on a first call),
        // so every later call takes its no-client path.
        Logger.w("IPC:ClientProvider", "错误！！！init IPC client in main process ???")
    }

    /**
     * False both when the client reports no connection and when there is no client at all.
     */
    val isConnected: Boolean
        get() = this.client?.isConnected() ?: false


    /**
     * The null check only logs; the ?. call below still skips the forward, so the event is lost,
     * not queued.
     */
    override fun notifyEvent(eventId: String, data: Bundle) {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "notifyEvent but client == null eventId = $eventId, data = $data")
        }
        client?.notifyEvent(eventId, data)
    }

    override fun registerEventListener(eventId: String, listener: IpcEventListener) {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "registerEventListener but client == null eventId = $eventId")
        }
        client?.registerEventListener(eventId, listener)
    }

    /**
     * Returns nothing, so with no client the only sign that the request was dropped is the warning
     * log.
     */
    override fun requestAsync(actorId: Int, actionId: Int, jsonData: String?) {
        if (client == null) {
            Logger.w(
                "IPC:ClientProvider",
                "requestAsync but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData"
            )
        }
        client?.requestAsync(actorId, actionId, jsonData)
    }

    fun requestAsyncWithBundle(actorId: Int, actionId: Int, data: Bundle?) {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "requestAsync but client == null actorId = $actorId, actionId = $actionId, data = $data")
        }
        client?.requestAsyncWithBundle(actorId, actionId, data)
    }

    /**
     * A missing client is reported through the returned Maybe as an IllegalStateException error,
     * so subscribers get onError rather than an empty completion.
     */
    fun requestMaybe(actorId: Int, actionId: Int, jsonData: String?): Maybe<String> {
        if (client == null) {
            Logger.w(
                "IPC:ClientProvider",
                "requestMaybe but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData"
            )
        }
        return client?.requestMaybe(actorId, actionId, jsonData) ?: Maybe.error(
            IllegalStateException(
                "ipc client is null, in main process?"
            )
        )
    }

    /**
     * Same fallback as requestMaybe, but the IllegalStateException arrives on an Observable.
     */
    override fun requestObservable(actorId: Int, actionId: Int, jsonData: String?): Observable<String> {
        if (client == null) {
            Logger.w(
                "IPC:ClientProvider",
                "requestObservable but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData"
            )
        }
        return client?.requestObservable(actorId, actionId, jsonData) ?: Observable.error(
            IllegalStateException(
                "ipc client is null is main process?"
            )
        )
    }

    override fun requestSingle(actorId: Int, actionId: Int, jsonData: String?): Single<String> {
        if (client == null) {
            Logger.w(
                "IPC:ClientProvider",
                "requestSingle but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData"
            )
        }
        return client?.requestSingle(actorId, actionId, jsonData) ?: Single.error(
            IllegalStateException(
                "ipc client is null, in main process?"
            )
        )
    }

    /**
     * Bundle counterpart of requestSingle; the Single<Bundle> fails with IllegalStateException
     * when there is no client.
     */
    fun requestSingleWithBundle(actorId: Int, actionId: Int, data: Bundle?): Single<Bundle> {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "requestSingle but client == null actorId = $actorId, actionId = $actionId, data = $data")
        }
        return client?.requestSingleWithBundle(actorId, actionId, data) ?: Single.error<Bundle>(
            IllegalStateException(
                "ipc client is null, in main process?"
            )
        )
    }

    /**
     * Returns null with no client, and callers cannot tell that apart from a null reply from the
     * client.
     */
    override fun requestSync(actorId: Int, actionId: Int, jsonData: String?): String? {
        if (client == null) {
            Logger.w(
                "IPC:ClientProvider",
                "requestSync but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData"
            )
        }
        return client?.requestSync(actorId, actionId, jsonData)
    }

    /**
     * listener may be null and is forwarded as it is.
     */
    override fun unregisterEventListener(eventId: String, listener: IpcEventListener?) {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "unregisterEventListener but client == null eventId = $eventId")
        }
        client?.unregisterEventListener(eventId, listener)
    }

    /**
     * Overload without a payload, forwarded to the client's one-argument notifyEvent.
     */
    fun notifyEvent(eventId: String) {
        if (client == null) {
            Logger.w("IPC:ClientProvider", "notifyEvent but client == null eventId = $eventId")
        }
        client?.notifyEvent(eventId)
    }

}
