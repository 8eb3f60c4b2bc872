/*
 * Enables the app's IPC service on every onResume and disables it on onStop, so the channel is
 * open only while the page is shown. onResume also records the entry time and applies the system
 * log switch, and onDestroy sends a bathmosOnDestroy process event.
 */
package com.wx.desktop.bathmos.logic.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.AppContext
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import app.datastore.SendEventHelper
import logging.Logger

/**
 * 在洗澡猫展示的时候打开IPC通道，进入后台的时候关闭当前IPC通道；
 */
class BathMosIpcObserver constructor(private val mApp: AppContext) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        Logger.i("BathMosIpcObserver", ", onCreate")
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.i("BathMosIpcObserver", "onResume, ${System.currentTimeMillis() - mApp.getStartTimeValue()}ms after start")
        setIpcEnabled(true)
        SpUtils.saveEnterBathmosTime()
        SystemLogSwitchMonitor.toggleLogBySystemSwitch()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger.i("BathMosIpcObserver", ", onStop")
        setIpcEnabled(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.i("BathMosIpcObserver", "onDestroy")
        SendEventHelper.sendProcessEventWithJson(
            "bathmosOnDestroy",
            null
        )
    }

    private fun setIpcEnabled(enabled: Boolean) {
        // When ipcService is null, the safe call skips this and nothing is toggled.
        mApp.ipcService?.setEnabled(enabled)
    }
}
