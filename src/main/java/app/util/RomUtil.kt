package app.util

import android.content.Context
import android.content.Intent

/**
 * Tells the desktop (launcher) whether the pendant shows, as a broadcast "<package>.action.PENDANT_STATE"
 * with the boolean extra "show".
 */
fun sendPendantBroadcast(context: Context, show: Boolean) {
    context.sendBroadcast(Intent(context.packageName + ".action.PENDANT_STATE").putExtra("show", show))
}
