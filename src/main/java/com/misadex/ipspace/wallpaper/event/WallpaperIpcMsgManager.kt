/*
 * Connects the wallpaper process to the IPC client and routes incoming "WALLPAPER_IPC_EVENT"
 * messages by their "event_name" bundle entry. init passes this object as the connection listener.
 * Each onConnected then clears and re-registers a single event listener on the main-thread scope,
 * so repeated connections do not leave duplicate listeners. handleIpcEvent resends "eventbus"
 * bundles and applies logcat toggles. release drops the listeners, disconnects and clears the
 * service reference.
 */
package com.misadex.ipspace.wallpaper.event

import android.os.Bundle
import app.datastore.SendEventHelper
import app.ipc.IIpcClientApi
import com.misadex.ipspace.ipc.IpcEventListener
import com.misadex.ipspace.wallpaper.LiveWallpaperSvc
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.AppContext

/**
 * Wallpaper 进程的 IPC 连接与事件分发。
 * 职责：连接管理、IPC 监听注册、事件分发。
 */
class WallpaperIpcMsgManager(
    private val app: AppContext,
    private var service: LiveWallpaperSvc?,
) : CoroutineScope, IIpcClientApi.ConnectionListener {

    /**
     * Main-dispatcher scope that backs this class's CoroutineScope, so the launch in onConnected
     * runs on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Connection setup always runs on the main dispatcher, whatever thread the caller suspends
     * from.
     */
    suspend fun init() = withContext(Dispatchers.Main) {
        Logger.i("WallpaperIpcMsgManager", "onCreate")
        app.initIpcConnection(this@WallpaperIpcMsgManager)
    }

    fun release() {
        disconnectIpc()
        service = null
    }

    /**
     * 断开 IPC 连接并清理监听器
     */
    private fun disconnectIpc() {
        // State-change and event listeners are detached first, then the connection is closed.
        app.ipcClient.run {
            clearIpcStateChangeListener()
            unregisterEventListener("WALLPAPER_IPC_EVENT", null)
            disconnect()
        }
    }

    private fun handleIpcEvent(eventName: String?, bundle: Bundle) {
        Logger.i(
            "WallpaperIpcMsgManager",
            "handleIpcEvent() called with:  eventName=" + eventName
        )
        when (eventName) {
            "eventbus" -> {
                SendEventHelper.resendEvent(bundle)
            }

            "APPCONFIG_NOTI" -> {
                //切换logcat
                if (bundle.containsKey("toggle_logcat")) {
                    // The flag is applied only when the key is present, because getBoolean would
                    // otherwise read false and turn logging off.
                    val enableLog = bundle.getBoolean("toggle_logcat")
                    Logger.i(
                        "WallpaperIpcMsgManager",
                        "onEvent: on receive logcat switch enable=$enableLog"
                    )
                    Logger.isEnabled = enableLog
                }
            }

            else -> {
                Logger.w("WallpaperIpcMsgManager", "handleIpcInnerEvent: unknown event $eventName")
            }
        }
    }

    private fun registerIpcListeners() {
        Logger.i("WallpaperIpcMsgManager", "IPC registerIpcListeners() called")
        // A new stub is built on each registration; onEvent reads the name from the bundle and
        // passes the whole bundle to handleIpcEvent.
        val listener = object : IpcEventListener.Stub() {
            override fun onEvent(eventId: String, data: Bundle) {
                val eventName = data.getString("event_name")
                Logger.i(
                    "WallpaperIpcMsgManager",
                    "IPC onEvent()  eventId=" + eventId + " eventName=" + eventName
                )
                handleIpcEvent(eventName, data)
            }
        }
        //先反注册所有listener
        app.ipcClient.unregisterEventListener("WALLPAPER_IPC_EVENT", null)
        app.ipcClient.registerEventListener("WALLPAPER_IPC_EVENT", listener)
    }


    // ConnectionListener 回调
    override fun onConnected() {
        Logger.i("WallpaperIpcMsgManager", "onConnected() called")
        launch {
            // 先清理旧的监听器，再注册新的监听器
            app.ipcClient.clearEventListeners("WALLPAPER_IPC_EVENT")
            registerIpcListeners()
        }
    }
}
