/*
 * Periodically samples this process's memory on a background HandlerThread and alerts a callback
 * when the used Java heap nears the large memory class. After start(), onLooperPrepared builds the
 * handler and schedules a delayed setup that sends the first message; each message runs one check
 * and schedules the next, so the loop keeps itself alive. The callback is delivered on the main
 * thread and is followed by System.gc(). setCallback can be called at any time, and a null
 * callback only disables the alert.
 */
package com.misadex.ipspace.memorymonitor

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import app.util.FileUtils
import app.util.NetworkUtil
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import runtime.AppRuntime

/**
 * 定时检查进程内存占用，堆内存用量超过阈值时回调。
 */
class MemoryMonitor : HandlerThread("MemoryMonitor", Process.THREAD_PRIORITY_BACKGROUND) {
    /**
     * Difference rss − pss recorded the last time pss changed, used to estimate pss from fresh rss
     * readings while the reported pss stays the same.
     */
    private var pssOffset: Int = 0
    private var lastPss: Int = 0

    private lateinit var handler: Handler
    private var callback: ((Long) -> Unit)? = null
    private var thresholdMb: Int = 100
    /**
     * Fraction of the large memory class that the used heap must exceed; with a 512 MB class the
     * alert fires above 409.6 MB.
     */
    private var alertRatio: Float = 0.8f
    private var lowRatio: Float = 0.2f

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        // Bound to this thread's looper, so every check runs off the main thread; any message,
        // whatever its what value, triggers a check.
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                dump()
            }
        }
        // Must come after the handler is assigned, because the delayed setup sends the first
        // message through the lateinit handler.
        initHprofDir()
    }

    private fun dump() {
        checkMemoryRatio()
        // With a network that is not Wi-Fi, the next check is in 3 minutes; on Wi-Fi or with no
        // network, it is in 15 minutes.
        if (NetworkUtil.isNetworkAvailable(getApplication()) && !NetworkUtil.isWifiConnected(getApplication())) {
            handler.sendEmptyMessageDelayed(0, 180000L)
        } else {
            handler.sendEmptyMessageDelayed(0, 900000L)
        }
    }

    private fun checkMemoryRatio() {
        val rss = getRssMb()
        var pss = computePssDelta(rss)
        try {
            val usedHeapMb = getUsedHeapMb()
            val totalHeapMb = getLargeMemoryClassMb()
            val processName = getProcessName()
            val memInfo = ("${processName}内存信息：" +
                    "pss:" + pss +
                    ",rss=" + rss +
                    ",totalHeap=" + totalHeapMb +
                    ",curHeap=" + usedHeapMb +
                    ",totalMem:" + Runtime.getRuntime().totalMemory() / 1024 / 1024)
            Logger.d("MemoryMonitor", memInfo)
            // Compares whole megabytes against a float limit; with 300 MB used and a 256 MB class,
            // 300 > 204.8 and the alert fires.
            if (usedHeapMb > totalHeapMb * alertRatio) {
                Logger.w(
                    "MemoryMonitor", "checkMemoryRatio: " +
                            "内存用量异常 accountID:" + AppRuntime.getInstance()
                        .getAccountId() + ", memInfo=" + memInfo
                )
                callback?.let {
                    // Posted to the main looper, so the callback runs there, once for each check
                    // while usage stays above the limit.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        invokeCallback(it, usedHeapMb)
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.e("MemoryMonitor", "dump hprof fail:", e)
        }
    }

    /**
     * Refreshes the offset when pss changes, otherwise estimates pss from rss. Example: pss 150
     * and rss 200 set the offset to 50; a later unchanged pss with rss 220 yields 170.
     */
    private fun computePssDelta(rss: Int): Int {
        val pss = getPssMb()
        return if (pss != lastPss) {
            val processName = getProcessName()
            Logger.d("MemoryMonitor", "$processName 当前内存pss刷新: $pss, lastPss=$lastPss")
            pssOffset = rss - pss
            lastPss = pss
            pss
        } else {
            rss - pssOffset
        }
    }

    private fun invokeCallback(cb: (Long) -> Unit, heapMb: Long) {
        cb.invoke(heapMb)
        System.gc()
    }

    fun setCallback(cb: ((Long) -> Unit)?) {
        this.callback = cb
    }

    private fun initHprofDir() {
        ContextUtil.getApp().getScope().launch {
            try {
                delay(3000)
                try {
                    val application = getApplication()
                    // When the external files directory is null, no first message is sent and the
                    // check loop never begins.
                    application.getExternalFilesDir(null)?.let {
                        FileUtils.makeDirectory(it.absolutePath + "/hprof")
                        handler.sendEmptyMessage(0)
                    }
                } catch (e: Throwable) {
                    Logger.e("MemoryMonitor", "init: ", e)
                }
            } catch (e: Throwable) {
                Logger.e("MemoryMonitor", "init: ", e)
            }
        }
    }
}
