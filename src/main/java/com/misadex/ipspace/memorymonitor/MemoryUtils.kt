/*
 * Top-level helpers that read this process's memory figures for MemoryMonitor, mostly in
 * megabytes: PSS from ActivityManager, RSS parsed from the proc status file, used Java heap from
 * Runtime, and the large memory class, plus the process name and application. The PSS reader logs
 * failures and returns 0, and the RSS reader returns -1.
 */
package com.misadex.ipspace.memorymonitor

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import app.util.ProcessUtil
import com.wx.desktop.core.util.ContextUtil
import java.io.BufferedReader
import java.io.FileReader
import java.io.Reader
import logging.Logger

fun getPssMb(): Int {
    var pss = 0
    try {
        val activityManager = getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPid = Process.myPid()
        val memInfo = activityManager.getProcessMemoryInfo(intArrayOf(myPid))
        // totalPss is in kilobytes, and integer division truncates: 153700 KB gives 150.
        pss = memInfo.get(0).totalPss / 1024
    } catch (e: Exception) {
        Logger.e("MemoryMonitor", "getProcessMemoryPss", e)
    }
    return pss
}

fun getRssMb(): Int {
    var rss = -1
    try {
        val path = "/proc/${Process.myPid()}/status"
        val reader = FileReader(path)
        // The reader is closed by the use block in parseVmRssMb.
        rss = parseVmRssMb(reader)
    } catch (e: Exception) {
        Logger.e("MemoryMonitor", "getMyProcessMemoryRss error", e)
    }
    return rss
}

fun parseVmRssMb(reader: Reader): Int {
    BufferedReader(reader).use { bufferedReader ->
        var line: String? = null
        while (bufferedReader.readLine().also { line = it } != null) {
            if (line != null && !line!!.isBlank() && line!!.contains("VmRSS", false)) {
                // A line such as "VmRSS:   204800 kB" splits at the colon and is trimmed, and its
                // first space-separated token 204800 becomes 200 after division.
                val rssValue = line!!.split(":").get(1).trim().split(" ").get(0).toInt()
                return rssValue / 1024
            }
        }
        // Returned when no VmRSS line exists; a malformed value throws instead, which getRssMb
        // turns into -1.
        return -1
    }
}

fun getProcessName(): String? {
    return ProcessUtil.getProcessName(getApplication())
}

fun getUsedHeapMb(): Long {
    val usedMemory =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
    // Counts only the heap the runtime has claimed; 96 MB total with 32 MB free gives 64.
    return usedMemory / 1024 / 1024
}

fun getLargeMemoryClassMb(): Int {
    val activityManager = getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Already in megabytes: the heap limit for apps that request a large heap.
    return activityManager.getLargeMemoryClass()
}

fun getApplication(): Application {
    return ContextUtil.getApplication()
}
