package logging

import android.util.Log

/** Writes log lines to logcat through android.util.Log; debug and verbose lines only while [Logger.isEnabled]. */
open class LogDelegate {
    open fun write(priority: Int, tag: String, msg: String) {
        if (priority >= Log.INFO || Logger.isEnabled) Log.println(priority, tag, msg)
    }

    open fun flush() {
        // logcat keeps no buffer of ours
    }
}
