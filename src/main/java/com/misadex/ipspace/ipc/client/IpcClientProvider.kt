/*
 * Wraps an optional IpcClient behind IIpcClientProvider and forwards every call to it. init builds
 * the client only when the app's process name is "wallpaper" or "pendant", so init has to run
 * first in one of those processes before any call can reach the other side. When the client is
 * null, most methods log a warning and do nothing: void calls are dropped, isConnected is false
 * and requestSync returns null. The Single and Maybe variants instead return an error source
 * carrying IllegalStateException.
 */
package com.misadex.ipspace.ipc.client

import android.content.Context
import android.os.Bundle
import com.misadex.ipspace.ipc.IpcEventListener
import com.wx.desktop.api.ipc.IIpcClientProvider
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Maybe
import io.reactivex.Single
import logging.Logger3

/**
 * IPC Client 侧统一日志 TAG。
 * Logcat prints this tag as written, so changing it changes log filters.
 */
private const val TAG = "IPC:ClientProvider"

class IpcClientProvider : IIpcClientProvider {
    /**
     * Stays null until init succeeds. Every method reaches it through ?., so a missing client
     * never throws here.
     */
    private var client: IpcClient? = null

    /**
     * This method and the three after it forward without a warning, so with no client they are
     * silent no-ops.
     */
    override fun clearEventListeners(eventId: String?) {
        client?.clearEventListeners(eventId)
    }

    override fun clearIpcStateChangeListener() {
        client?.clearIpcStateChangeListener()
    }

    override fun connect(reason: String, ipcStateChangeListener: IIpcClientProvider.ConnectionListener?) {
        // With no client, nothing is called, so ipcStateChangeListener never receives any
        // callback.
        client?.connectWithStateListener(reason, ipcStateChangeListener)
    }

    override fun disconnect() {
        client?.disconnect()
    }

    override fun init(context: Context) {
        Logger3.Companion.i("IPC:ClientProvider", "init: $context process=${ContextUtil.getApp().getProcessName()}")
        // Both names must differ for the error branch. For example, "pendant" creates a client,
        // while any other name logs an error and leaves client null. A second init in an allowed
        // process replaces the current client with a new one.
        if (ContextUtil.getApp().getProcessName() != "wallpaper" && ContextUtil.getApp().getProcessName() != "pendant") {
            Logger3.Companion.e("IPC:ClientProvider", "错误！！！init IPC client in main process ???")
        } else {
            client = IpcClient(context)
        }
    }

    /**
     * Reports false both when no client exists and when the client says it is not connected.
     */
    val isConnected: Boolean
        get() = client?.isConnected ?: false

    fun notifyEvent(eventId: String) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "notifyEvent but client == null eventId = $eventId")
        }
        client?.notifyEvent(eventId)
    }

    fun requestAsyncWithBundle(actorId: Int, actionId: Int, data: Bundle?) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestAsync but client == null actorId = $actorId, actionId = $actionId, data = $data")
        }
        client?.requestAsyncWithBundle(actorId, actionId, data)
    }

    fun requestMaybe(actorId: Int, actionId: Int, jsonData: String?): Maybe<String?> {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestMaybe but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData")
        }
        // Null here means the client itself is missing, and the elvis on the next line turns that
        // into a failing Maybe.
        var requestMaybe: Maybe<String?>? = client?.requestMaybe(actorId, actionId, jsonData)
        // The failure is deferred: the caller gets a Maybe that emits onError on subscription, and
        // nothing is thrown at call time.
        return requestMaybe ?: Maybe.error(IllegalStateException("ipc client is null, in main process?"))
    }

    fun requestSingleWithBundle(actorId: Int, actionId: Int, data: Bundle?): Single<Bundle> {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestSingle but client == null actorId = $actorId, actionId = $actionId, data = $data")
        }
        val requestSingleWithBundle = client?.requestSingleWithBundle(actorId, actionId, data)
        return requestSingleWithBundle ?: Single.error(
            IllegalStateException(
                "ipc client is null, in main process?"
            )
        )
    }

    @Throws(Exception::class)
    fun requestSync(actorId: Int, actionId: Int, jsonData: String?): String? {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestSync but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData")
        }
        // Null is returned both when there is no client and when the client returns null, so
        // callers cannot tell the two apart.
        return client?.requestSync(actorId, actionId, jsonData)
    }

    override fun notifyEvent(eventId: String, data: Bundle) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "notifyEvent but client == null eventId = $eventId, data = $data")
        }
        client?.notifyEvent(eventId, data)
    }

    override fun registerEventListener(eventId: String, listener: IpcEventListener) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "registerEventListener but client == null eventId = $eventId")
        }
        client?.registerEventListener(eventId, listener)
    }

    override fun requestAsync(actorId: Int, actionId: Int, jsonData: String?) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestAsync but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData")
        }
        client?.requestAsync(actorId, actionId, jsonData)
    }

    /**
     * The declared type is nullable, but the elvis fallback means this method never returns null.
     */
    override fun requestSingle(actorId: Int, actionId: Int, jsonData: String?): Single<String?>? {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "requestSingle but client == null actorId = $actorId, actionId = $actionId, jsonData = $jsonData")
        }
        // If requestSingle on an existing client returns null, the caller also gets the
        // IllegalStateException error Single.
        val requestSingle = client?.requestSingle(actorId, actionId, jsonData)
        return requestSingle ?: Single.error(
            IllegalStateException(
                "ipc client is null, in main process?"
            )
        )
    }

    override fun unregisterEventListener(eventId: String, listener: IpcEventListener?) {
        if (client == null) {
            Logger3.Companion.w("IPC:ClientProvider", "unregisterEventListener but client == null eventId = $eventId")
        }
        client?.unregisterEventListener(eventId, listener)
    }
}
