/*
 * Listens on the application context for DownloadManager completion broadcasts and forwards each
 * download id to a consumer as JSON. The event name passed to the consumer is the completion
 * action string. The companion register creates and registers the receiver, and unregister must be
 * called on that returned instance to detach it.
 */
package com.misadex.ipspace.wallpaper.event

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import logging.Logger

class SystemDownloadReceiver(
    private val eventObjectConsumer: (eventName: String, triggerMsg: String) -> Unit
) : BroadcastReceiver() {

    companion object Registrar {
        fun register(eventObjectConsumer: (eventName: String, triggerMsg: String) -> Unit): SystemDownloadReceiver{
            Logger.d("SystemDownloadReceiver", "register: ")
            val systemDownloadReceiver = SystemDownloadReceiver(eventObjectConsumer)
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            // API 33 and above use the overload that takes an export flag; older versions use the
            // two-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextUtil.getApplication().registerReceiver(systemDownloadReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                ContextUtil.getApplication().registerReceiver(systemDownloadReceiver, filter)
            }
            return systemDownloadReceiver
        }
    }

    fun unregister(){
        ContextUtil.getApplication().unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(
            DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // -1 is the default when the extra is missing, so broadcasts without a download id are
        // dropped.
        if (downloadId == -1L) return

        Logger.i("SystemDownloadReceiver", "onReceive: DOWNLOAD_COMPLETE downloadId=$downloadId")
        // For example, id 42 sends the payload {"downloadId":42}.
        eventObjectConsumer.invoke(
            DownloadManager.ACTION_DOWNLOAD_COMPLETE,
            JSONObject().apply { put("downloadId", downloadId) }.toString())

    }

}
