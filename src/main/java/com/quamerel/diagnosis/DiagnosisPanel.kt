/*
 * Collects timestamped error lines for the diagnosis page. In the main process, entries go into a
 * list capped at 50, and the registered listener is called after each add. In any other process,
 * each entry is broadcast under a permission. The receiver registered by
 * registerProcessBroadcastReceiver then feeds it to addErrorInfo in the main process. That
 * receiver expects LogCenter's logger to be a DiagnosisPanel or null.
 */
package com.quamerel.diagnosis

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import app.util.ProcessUtil
import logging.DiagnosisLogger
import logging.LogCenter
import java.util.Calendar
import java.util.Collections

class DiagnosisPanel : DiagnosisLogger {
    // A synchronized list, so the page's copy and clear of the live list take the same lock.
    private val errorInfos: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    /**
     * Runs on whatever thread called addErrorInfo, after the entry is stored.
     */
    private var listener: (() -> Unit)? = null

    companion object {
        fun openDiagnosisPage(context: Context) {
            val intent = Intent(context, DiagnosisPage::class.java)
            // A non-Activity context has no task to start into, so NEW_TASK is required.
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun registerProcessBroadcastReceiver(context: Context) {
            val intentFilter = IntentFilter("com.misadex.broadcast.process_diagnosis_event")
            val receiver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if ("com.misadex.broadcast.process_diagnosis_event" == intent.action) {
                        val eventId = intent.getStringExtra("event_id")
                        val data = intent.getStringExtra("data")
                        // Only broadcasts tagged "Diagnosis" that carry non-empty data are stored;
                        // other broadcasts are ignored.
                        if (data != null && data.isNotEmpty() && eventId == "Diagnosis") {
                            (LogCenter.Companion.getLogger() as DiagnosisPanel?)?.addErrorInfo(data)
                        }
                    }
                }
            }
            val permission = "com.misadex.broadcast.process_diagnosis_event.permission"
            // From API 33 a receiver must state whether it is exported. It is exported so other
            // processes can deliver to it, while the permission limits who may send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    receiver,
                    intentFilter,
                    permission,
                    null,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(receiver, intentFilter, permission, null)
            }
        }
    }

    /**
     * Prepends the pad and keeps the last size characters. For example, 7 with "00" and size 2
     * gives "007", which becomes "07". 45 gives "0045", which becomes "45".
     */
    private fun padNumber(num: Int, pad: String, size: Int): String {
        val ret = "$pad$num"
        return ret.substring(ret.length - size)
    }

    private fun formatTimestamp(): String {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March is 2 before the +1.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = padNumber(calendar.get(Calendar.MINUTE), "00", 2)
        val second = padNumber(calendar.get(Calendar.SECOND), "00", 2)
        val ms = padNumber(calendar.get(Calendar.MILLISECOND), "000", 3)
        // Only minute, second and millisecond are padded, giving output such as "3-7 9:05:02.004".
        return "$month-$day $hour:$minute:$second.$ms"
    }

    private fun broadcastErrorInfo(errorInfo: String) {
        val intent = Intent("com.misadex.broadcast.process_diagnosis_event")
        intent.putExtra("event_id", "Diagnosis")
        intent.putExtra("data", errorInfo)
        // Limits delivery to this app's own package; receivers must also hold the permission.
        intent.setPackage(LogCenter.application.packageName)
        LogCenter.application.sendBroadcast(
            intent,
            "com.misadex.broadcast.process_diagnosis_event.permission"
        )
    }

    override fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    /**
     * Returns the live list, not a copy, so a caller's clear() empties the stored entries. The
     * lock covers only the return itself.
     */
    override fun getErrorInfos(): MutableList<String> {
        synchronized(this.errorInfos) {
            return this.errorInfos
        }
    }

    override fun logError(tag: String, msg: String?, throwable: Throwable?) {
        var fullErrorInfo: String
        if (throwable == null) {
            // A null msg is written as the text "null".
            fullErrorInfo = "${formatTimestamp()} $tag:$msg"
        } else {
            fullErrorInfo = "${formatTimestamp()} $tag:$msg, trace: ${Log.getStackTraceString(throwable)}"
        }
        // Entries of 1024 characters or more become their first 1020 characters plus "...". That
        // gives 1023 characters, so every stored entry stays under 1024.
        if (fullErrorInfo.length >= 1024) {
            fullErrorInfo = fullErrorInfo.substring(0, 1020) + "..."
        }
        addErrorInfo(fullErrorInfo)
    }

    fun addErrorInfo(errorInfo: String) {
        Log.d(
            "DiagnosisPanel",
            "updateErrorInfo: " + ProcessUtil.getProcessName(LogCenter.application)
        )
        // Only the main process keeps entries. Any other process forwards the entry, and it comes
        // back through the receiver into this method in the main process.
        if (ProcessUtil.isMainProcess()) {
            Log.i("DiagnosisPanel", "updateErrorInfo isMainProcessByName errorInfo = $errorInfo")
            synchronized(errorInfos) {
                errorInfos.add(errorInfo)
                // On the 51st add the oldest entry is dropped, so the list keeps the newest 50.
                if (errorInfos.size > 50) {
                    errorInfos.removeFirst()
                }
            }

            // The listener is read once and called outside the lock, so a slow callback does not
            // hold up other threads that are logging.
            val callback: (() -> Unit)? = listener
            callback?.invoke()
            return
        }else{
            broadcastErrorInfo(errorInfo)
        }

    }
}
