/*
 * Client side of cross-process calls. Callers connect with a reason and an optional listener, then
 * send requests addressed by actor and action ids with JSON payloads, either fire-and-forget or as
 * a Single. They also subscribe to events by string id.
 */
package com.wx.desktop.api.ipc

import android.os.Bundle
import app.ipc.IIpcClientApi
import com.misadex.ipspace.ipc.IpcEventListener
import io.reactivex.Single
import module.ModuleProvider

/**
 * IPC 客户端(挂件、壁纸进程): 连接主进程的服务, 发请求, 收事件。
 */
interface IIpcClientProvider : ModuleProvider {
    /**
     * 连接成功的回调
     */
    interface ConnectionListener : IIpcClientApi.ConnectionListener

    fun connect(reason: String, connectionListener: ConnectionListener?)

    fun disconnect()

    fun requestAsync(actorId: Int, actionId: Int, jsonData: String?)

    /**
     * The returned Single itself may be null.
     */
    fun requestSingle(actorId: Int, actionId: Int, jsonData: String?): Single<String?>?

    fun notifyEvent(eventId: String, data: Bundle)

    fun registerEventListener(eventId: String, listener: IpcEventListener)

    fun unregisterEventListener(eventId: String, listener: IpcEventListener?)

    fun clearEventListeners(eventId: String?)

    fun clearIpcStateChangeListener()
}
