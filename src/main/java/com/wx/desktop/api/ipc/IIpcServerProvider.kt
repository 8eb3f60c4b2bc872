/*
 * Server-side contract: exposes the IPC service class name, takes the hosting Service, starts it
 * and broadcasts events by string id.
 */
package com.wx.desktop.api.ipc

import android.app.Service
import android.os.Bundle
import module.ModuleProvider

/**
 * IPC 服务端(主进程): 启动数据服务, 向其他进程发送事件。
 */
interface IIpcServerProvider : ModuleProvider {
    fun getIpcServiceClassName(): String

    fun hasRegisterEventId(eventId: Int): Boolean

    fun setService(service: Service?)

    fun start()

    fun notifyProcessEvent(eventId: String, data: Bundle)
}
