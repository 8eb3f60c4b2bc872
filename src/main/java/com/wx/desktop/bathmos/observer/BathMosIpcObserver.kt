/*
 * Connects the BathMos screen's lifecycle to an IPC client, sending the other side requests and
 * receiving events through one listener registered under "BATHMOS_IPC_EVENT". onCreate must run
 * first, because it builds the listener that onConnected and the resume check later register. Each
 * incoming event is routed by its "event_name" entry: it can toggle logging, be posted on EventBus
 * or be passed to SendEventHelper. Resume and stop report the foreground state as "true" or
 * "false". Resume also schedules a delayed background check that registers the listener again if
 * the other side no longer knows it, and onDestroy tears down the client and the coroutine scope.
 */
package com.wx.desktop.bathmos.observer

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.AppContext as App
import com.misadex.ipspace.ipc.IpcEventListener
import com.wx.desktop.api.ipc.IIpcClientProvider
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import app.util.TrackUtil
import com.wx.desktop.core.bean.EventActionBean
import app.datastore.SendEventHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger3
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.CoroutineContext

internal class BathMosIpcObserver(
    private val mApp: App,
    private val sessionViewModel: SessionViewModel
) : DefaultLifecycleObserver, IIpcClientProvider.ConnectionListener, CoroutineScope {
    companion object {
        const val TAG = "BathMosObserver"
    }

    /**
     * Last background registration check, kept so a later resume can cancel it before starting
     * another.
     */
    private var job: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Delegates to scope, so the CoroutineScope cancel() in onDestroy cancels every coroutine
     * launched through scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Set only in createEventListener from onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ipcEventListener: IpcEventListener


    private fun sendForegroundState(flag: String) {
        mApp.ipcClientProvider().requestAsync(
            2,
            8,
            flag
        )
    }

    private fun checkEventRegister() {
        Logger3.d(TAG, "${TAG} IPC checkEventRegister")
        // Runs on IO because the check blocks its thread on blockingGet; any exception is logged
        // rather than reaching the scope.
        job = scope.launch(Dispatchers.IO) {
            try {
                checkIpcEventAndReRegister()
            } catch (e: Exception) {
                Logger3.e(TAG, "checkIpcEventAndRegister: ", e)
            }
        }
    }

    private fun checkIpcEventAndReRegister() {
        Logger3.i(TAG, "${TAG} IPC checkIpcEventAndReRegister")
        // The listener's hashCode string identifies which registration the other side should look
        // up, and the thread waits here for the single reply.
        val registered = mApp.ipcClientProvider().requestSingle(
            2,
            23,
            "${ipcEventListener.hashCode()}"
        ).map {
            // Any reply containing "true" counts as registered; every other reply leads to
            // registering the listener again.
            it.contains("true")
        }.blockingGet()
        if (registered) {
            return
        }
        Logger3.w(
            TAG,
            "${TAG} IPC checkIpcEventAndRegister: not registered"
        )
        mApp.ipcClientProvider().registerEventListener("BATHMOS_IPC_EVENT", ipcEventListener)
    }

    private fun createEventListener() {
        ipcEventListener = object : IpcEventListener.Stub() {
            override fun onEvent(eventId: String, data: Bundle) {
                val eventName: String? = data.getString("event_name")
                Logger3.i(TAG, " IPC onEvent: $eventName, data=$data")
                // A missing event_name gives null, which falls through to the logged else branch.
                when (eventName) {
                    "APPCONFIG_NOTI" -> {
                        handleLogcatToggle(data)
                    }

                    "BATHMOS_REFRESH" -> {
                        postEvent(eventName, data)
                    }

                    "bath_set_wallpaper_end" -> {
                        postWallpaperEndEvent(data)
                    }

                    "eventbus" -> {
                        SendEventHelper.resendEvent(data)
                    }

                    else -> {
                        Logger3.w(TAG, "onEvent: $eventName not handled")
                    }
                }
            }

        }
    }

    /**
     * BathMos开启关闭Logcat
     */
    private fun handleLogcatToggle(eventData: Bundle) {
        // getBoolean returns false for a missing key, so without this check any APPCONFIG_NOTI
        // lacking the key would switch logging off.
        if (eventData.containsKey("toggle_logcat")) {
            val enable = eventData.getBoolean("toggle_logcat")
            Logger3.i(
                TAG,
                "${TAG} onEvent: on receive logcat switch enable=$enable"
            )
            Logger3.setEnabled(enable)
        }
    }


    /**
     * Wraps the event name and its Bundle for EventBus subscribers; only BATHMOS_REFRESH takes
     * this path.
     */
    private fun postEvent(action: String, data: Bundle) {
        val eventAction = EventActionBean()
        eventAction.eventFlag = action
        eventAction.eventData = data
        EventBus.getDefault().post(eventAction)
    }

    private fun postWallpaperEndEvent(data: Bundle) {
        val eventAction = EventActionBean()
        eventAction.eventFlag = "bath_set_wallpaper_end"
        eventAction.eventData = data
        EventBus.getDefault().post(eventAction)
    }

    override fun onConnected() {
        Logger3.i(TAG, ", IPC onConnected")
        scope.launch {
            try {
                // Clearing first keeps repeated connections from leaving duplicate copies of the
                // listener registered.
                mApp.ipcClientProvider().clearEventListeners("BATHMOS_IPC_EVENT")
                mApp.ipcClientProvider().registerEventListener("BATHMOS_IPC_EVENT", ipcEventListener)
            } catch (throwable: Throwable) {
                Logger3.e(TAG, "onConnected: ", throwable)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger3.i(TAG, ", onCreate")
        createEventListener()
        if (SpUtils.isEnabled()) {
            sessionViewModel.getAccountWithCacheAndLogin()
        }
        // Sent once per creation with no payload, after the listener exists and any login has been
        // started.
        mApp.ipcClientProvider().requestAsync(
            2,
            5,
            null
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mApp.ipcClientProvider()?.let { ipcClientProvider ->
            ipcClientProvider.clearIpcStateChangeListener()
            ipcClientProvider.unregisterEventListener("BATHMOS_IPC_EVENT", null)
            ipcClientProvider.disconnect()
        }
        Logger3.i(TAG, ", onDestroy")
        // Cancels scope, so pending resume delays and registration checks stop after destruction;
        // exceptions are swallowed.
        try {
            cancel()
        } catch (ignore: Exception) {
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        TrackUtil.track("${TAG} onResume")
        sendForegroundState("true")
        SystemLogSwitchMonitor.check()

        // The 2500 ms delay runs on Main, then replaces any check still running. For example, two
        // resumes one second apart both launch, and the second one to wake cancels the first's
        // check.
        scope.launch {
            try {
                delay(2500)
                job?.let {
                    if (it.isActive && !it.isCompleted) {
                        it.cancel()
                    }
                }
                checkEventRegister()
            } catch (e: Throwable) {
                Logger3.e(TAG, "onResume: ", e)
            }
        }
    }

    /**
     * Foreground is reported false on stop, not on pause, so a paused but visible screen still
     * counts as foreground.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger3.i(TAG, ", onStop")
        sendForegroundState("false")
    }
}
