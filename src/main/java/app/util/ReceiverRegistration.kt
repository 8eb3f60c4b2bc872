package app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Registers [receiver] for [filter], marked exported or not as Android 13+ requires. With a null receiver nothing
 * stays registered and only the current sticky intent comes back.
 */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver?, filter: IntentFilter, exported: Boolean): Intent? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, filter)
    }
}
