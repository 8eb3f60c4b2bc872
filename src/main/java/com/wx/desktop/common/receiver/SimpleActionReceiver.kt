/*
 * Dispatches broadcasts through an ActionMap. The handler mapped to the intent's action runs
 * first, then the map's listener receives every intent that has an action. Intents with no action
 * are ignored.
 */
package com.wx.desktop.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.receiver2.ActionMap
import com.wx.desktop.core.util.ContextUtil
import logging.Logger2

class SimpleActionReceiver(private val processors: ActionMap, private val tag: String) : BroadcastReceiver() {
    fun unregister(context: Context = ContextUtil.getContext()) {
        Logger2.d(tag, "unregister receiver")
        // The platform throws if this receiver is not registered on the given context, and in that
        // case processors are not reset.
        context.unregisterReceiver(this)
        processors.reset()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val act = intent?.action ?: return
        Logger2.d(tag, "receive $act")
        processors[act]?.invoke(intent)
        processors.listener?.invoke(intent)
    }
}
