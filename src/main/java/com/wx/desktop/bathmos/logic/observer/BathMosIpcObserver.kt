package com.wx.desktop.bathmos.logic.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.AppContext
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import app.datastore.SendEventHelper
import logging.Logger

/**
 * 在洗澡猫展示的时候打开IPC通道（主进程的IPC服务）；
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

    /**
     * IPC is not touched here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.i("BathMosIpcObserver", "onDestroy")
        SendEventHelper.sendProcessEventWithJson(
            "bathmosOnDestroy",
            null
        )
    }

    private fun setIpcEnabled(enabled: Boolean) {
        // The main process serves IPC through its IPC service, which has no stop: it is started on resume.
        if (enabled) mApp.startIpcService2()
    }
}
