/*
 * Runs the DSL block on a new ActionMap and registers a receiver for exactly the actions the block
 * added. It then logs the registration and returns the receiver.
 */
package app.receiver2

import android.content.Context
import android.content.IntentFilter
import logging.Logger3
import app.util.registerReceiverCompat
import com.wx.desktop.common.receiver.SimpleActionReceiver

fun Context.register(tag: String, scope: ActionMap.() -> Unit): SimpleActionReceiver {
    val map = ActionMap().apply(scope)
    val filter = IntentFilter().apply {
        // The filter's actions come only from the map's keys, so an empty block yields a filter
        // with no actions.
        map.keys.forEach { addAction(it) }
    }
    return SimpleActionReceiver(map, tag).also {
        registerReceiverCompat(it, filter, true)
        Logger3.d("SimpleActionReceiver", "registered receiver for $tag")
    }
}
