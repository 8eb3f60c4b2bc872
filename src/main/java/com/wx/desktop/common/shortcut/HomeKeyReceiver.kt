package com.wx.desktop.common.shortcut

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger3

/**
 * Hears the broadcast the launcher sends back once the shortcut [uniqueId] is pinned, reports it
 * through [callback] once, and unregisters itself.
 */
class HomeKeyReceiver(private val callback: () -> Unit, private val uniqueId: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger3.i(ShortcutTool.TAG, "shortcut added: $uniqueId, action=${intent.action}")
        context.unregisterReceiver(this)
        callback()
    }
}
