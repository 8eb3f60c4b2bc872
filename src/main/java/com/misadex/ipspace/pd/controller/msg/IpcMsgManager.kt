/*
 * Connects this process to the IPC client and, on each connection, clears and registers one
 * listener under a single key. That listener sends each incoming bundle to a small handler.
 * Handlers pass work to the floating-window service's pendant manager, to event-bus helpers, to
 * SpUtils preferences or to the logger's logcat switch. Call init to request the connection;
 * onConnected then registers the listener on an IO coroutine. release disconnects and drops the
 * service reference, after which the handlers that target the pendant do nothing because every use
 * is a safe call.
 */
package com.misadex.ipspace.pd.controller.msg

import android.os.Bundle
import android.text.TextUtils
import com.misadex.ipspace.ipc.IpcEventListener
import com.misadex.ipspace.pd.FloatWindowsService
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler
import com.google.gson.Gson
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.httpapi.model.PingResponse
import app.datastore.SendEventHelper
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import logging.Logger3
import app.ipc.IIpcClientApi
import app.AppContext

/**
 * Routes IPC events sent under EVENT_KEY to the pendant, picking the handler by the bundle's
 * "event_name". Coroutines from launch run on Dispatchers.IO.
 */
class IpcMsgManager(
    private val app: AppContext,
    floatWindowsService: FloatWindowsService?,
) : CoroutineScope by CoroutineScope(Dispatchers.IO), IIpcClientApi.ConnectionListener {

    /**
     * Nullable and mutable so release can clear it; every read uses ?. so nothing throws after
     * release, and those calls are simply skipped.
     */
    private var floatWindowsService: FloatWindowsService? = floatWindowsService

    /**
     * Only requests the connection, passing this manager as the ConnectionListener; the event
     * listener is registered later in onConnected, not here.
     */
    suspend fun init() {
        withContext(Dispatchers.IO) {
            Logger3.Logger2.i(TAG, "onCreate")
            app.initIpcConnection(this@IpcMsgManager)
        }
    }

    fun release() {
        disconnectIpc()
        floatWindowsService = null
    }

    /**
     * Listeners are removed before disconnect is called; the EVENT_KEY removal passes null, the
     * same form used before re-registering.
     */
    private fun disconnectIpc() {
        val ipcClientApi = app.getIpcClient()
        ipcClientApi.clearIpcStateChangeListener()
        ipcClientApi.unregisterEventListener(EVENT_KEY, null)
        ipcClientApi.disconnect()
    }

    private fun handleExitOnBathmos() {
        Logger3.Logger2.i(TAG, "小窝退到后台去掉新一批角色推送状态")
        floatWindowsService?.pendantManager?.pendantController?.sendEvent("exitOnBathmos")
    }

    /**
     * eventName is null when the bundle lacks "event_name"; null and unmatched names fall to the
     * warning branch, and matching is exact and case-sensitive.
     */
    private fun handleIpcEvent(eventName: String?, data: Bundle) {
        Logger3.Logger2.i(TAG, "handleIpcEvent() called with:  data = $data")
        when (eventName) {
            "exitOnBathmos" -> {
                handleExitOnBathmos()
            }

            "eventbus" -> {
                // The whole bundle is handed over unchanged for SendEventHelper to post again.
                SendEventHelper.resendEvent(data)
            }

            "ON_APP_SWITCH" -> {
                handleAppSwitch(data)
            }

            "PENDANT_SHOW" -> {
                handlePendantShow()
            }

            "notify_ping_result" -> {
                handlePingResult(data)
            }

            "APPCONFIG_NOTI" -> {
                handleAppConfig(data)
            }

            "PUBLIC_TEMPORARY_RESOURCE_CHANGED" -> {
                handleHolidayResUpdate()
            }

            else -> {
                Logger3.Logger2.w(TAG, "handleIpcEvent: 警告，事件没有处理：eventName=$eventName,data=$data")
            }
        }
    }

    /**
     * The logcat setting changes only when the key is present; without this check getBoolean would
     * return false and switch logcat off.
     */
    private fun handleAppConfig(data: Bundle) {
        if (data.containsKey("toggle_logcat")) {
            val enable = data.getBoolean("toggle_logcat")
            Logger3.Logger2.i(TAG, "onEvent: on receive logcat switch enable=$enable")
            Logger3.Logger2.setLogcatEnabled(enable)
        }
    }

    private fun handlePingResult(data: Bundle) {
        // Only the key's presence matters and its value is never read; it stores no-disturb state
        // as true and posts the close event.
        if (data.containsKey("NO_DISTURB_SWITCH")) {
            Logger3.Logger2.i(TAG, "onAppReceivePingResponse: 服务器解除免打扰")
            val eventActionBean = EventActionBean()
            SpUtils.setNoDisturbState(true)
            eventActionBean.eventFlag = "do_not_disturb_close_event"
            SendEventHelper.sendEventBus(eventActionBean)
        }
        try {
            // The ping payload comes from SpUtils.getHeatBeatInfo(), not from the bundle.
            val infoStr = SpUtils.getHeatBeatInfo()
            Logger3.Logger2.i(
                TAG,
                "IPC pingEventListener info : $infoStr",
            )

            // Gson returns null for null or empty input, which the next check handles; malformed
            // JSON throws and is caught below, so the ping time is then not stored.
            val pingResponse = Gson().fromJson(infoStr, PingResponse::class.java)
            if (pingResponse == null) {
                Logger3.Logger2.e(
                    TAG,
                    "IPC pingEventListener pendantResponse == null return ",
                )
                return
            }
            // The time is recorded only after a successful parse; a missing "pingType" is passed
            // on as "".
            SpUtils.setPendantPingTime(System.currentTimeMillis())
            floatWindowsService?.pendantManager?.onPingResponse(
                pingResponse,
                data.getString("pingType") ?: "",
            )
        } catch (e: Exception) {
            Logger3.Logger2.e(TAG, "IPC onEvent: pingEventListener", e)
        }
    }

    private fun handlePendantShow() {
        floatWindowsService?.pendantManager?.onReceivePlayRandomAnim()
    }

    private fun handleAppSwitch(data: Bundle) {
        // Missing keys give show=false and pkg=""; TextUtils.isEmpty also treats null as empty, so
        // the pkg!! below cannot throw.
        val show = data.getBoolean("show", false)
        val pkg = data.getString("pkg", "")
        Logger3.Logger2.i(TAG, "onEvent: show=$show,pkg=$pkg")
        if (TextUtils.isEmpty(pkg)) {
            Logger3.Logger2.e(TAG, "onEvent: invalid params pkg is empty")
            return
        }

        // The handler argument is null once release has run, and it is passed through as it is.
        AppSwitchHandler.Companion.onAppSwitch(
            floatWindowsService?.pendantManager?.appSwitchHandler,
            show,
            pkg!!,
        )
    }

    private fun registerIpcListeners() {
        Logger3.Logger2.i(TAG, "IPC registerIpcListeners() called")
        // eventId is only logged; routing depends solely on the bundle's "event_name".
        val listener = object : IpcEventListener.Stub() {
            override fun onEvent(eventId: String, data: Bundle) {
                val eventName = data.getString("event_name")
                Logger3.Logger2.i(TAG, "IPC onEvent()  eventId=$eventId eventName=$eventName")
                handleIpcEvent(eventName, data)
            }
        }

        // Removing first keeps repeated connections from leaving the listener registered twice.
        app.getIpcClient().unregisterEventListener(EVENT_KEY, null)
        app.getIpcClient().registerEventListener(EVENT_KEY, listener)
    }

    /**
     * Posts straight to the default EventBus rather than through SendEventHelper.
     */
    private fun handleHolidayResUpdate() {
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "notice_holiday_res_update"
        EventBus.getDefault().post(eventActionBean)
    }

    // ------------------------- IPC 连接事件 -------------------------
    override fun onConnected() {
        Logger3.Logger2.i(TAG, "onConnected() called")
        // Runs on Dispatchers.IO; listeners for the key are cleared, then registerIpcListeners
        // unregisters and registers a fresh one.
        launch {
            app.getIpcClient().clearEventListeners(EVENT_KEY)
            registerIpcListeners()
        }
    }

    companion object {
        private const val TAG: String = "IpcMsgManager"
        /**
         * The one key shared by register, unregister and clear.
         */
        private const val EVENT_KEY = "PENDANT_IPC_EVENT"
    }
}
