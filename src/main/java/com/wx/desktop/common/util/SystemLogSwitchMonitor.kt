/*
 * Turns on debug logging when the system assert property is set. The work runs in a GlobalScope
 * coroutine on Dispatchers.IO, and only one run proceeds at a time. It only ever enables logging:
 * the main process switches logcat on directly, while other processes ask for it over IPC.
 */
package com.wx.desktop.common.util

import android.util.Log
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import app.util.ProcessUtil
import app.util.SystemPropertyUtil

class SystemLogSwitchMonitor {

    companion object {
        // 切换进行中时为true，防止重复执行
        @Volatile
        private var toggling = false

        /**
         * 根据系统日志开关配置，进行日志开关切换
         */
        @JvmStatic
        fun toggleLogBySystemSwitch() = GlobalScope.launch(Dispatchers.IO) {
            // The check and the setting of toggling happen under one lock, so a second concurrent
            // call sees busy as true and returns without queueing.
            val running = synchronized(SystemLogSwitchMonitor) {
                val busy = toggling
                toggling = true
                busy
            }
            if(running) {
                return@launch
            }
            var assertEnabled = false
            try {
                // If reading the property throws, the error is logged and assertEnabled stays
                // false, so nothing is switched on.
                assertEnabled = SystemPropertyUtil.isAssertEnabled()
            } catch (e: Throwable) {
                Logger.e("Log:SysLogSwitch", "toggleLogBySystemSwitch is $e")
            }
            if (assertEnabled) {
                Log.i("Log:SysLogSwitch", "toggleLogBySystemSwitch enabled")
                Logger.enableDebug(true)
                if(ProcessUtil.isMainProcess()) {
                    ContextUtil.getApp().getAppApi().toggleLogcatSwitch(true)
                } else {
                    ContextUtil.getApp().getIpcClient().requestAsync(2, 6,"true")
                }
            }
            toggling = false
        }
    }
}
