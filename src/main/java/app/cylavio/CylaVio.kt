/*
 * Sends React Native messages to the app logger under the "ReactNative" tag. Errors are also
 * forwarded to the JavaScript RCTLog module while a React instance is active.
 */
package app.cylavio

import android.util.Log
import com.facebook.react.bridge.ReactContext
import com.facebook.react.util.RCTLog
import p1.a_2

object CylaVio {

    @JvmStatic
    fun logInfo(message: String) {
        a_2.j("ReactNative", message)
    }

    @JvmStatic
    fun logError(context: ReactContext?, message: String) {
        // Errors are passed at WARN level, which levelAsString turns into "warn".
        emitToast(context, message, Log.WARN)
        a_2.G("ReactNative", message)
    }

    private fun emitToast(context: ReactContext?, message: String?, level: Int) {
        context?.let {
            // A null context, a level below WARN, no active instance or a null message skips the
            // JavaScript side.
            if (level >= Log.WARN && it.hasActiveReactInstance() && null != message) {
                it.getJSModule(RCTLog::class.java).logIfNoNativeHook(levelAsString(level), message)
            }
        }
    }

    private fun levelAsString(level: Int): String {
        return when (level) {
            Log.ERROR -> "error"
            // INFO shares "warn" with WARN, so only ERROR produces "error".
            Log.WARN, Log.INFO -> "warn"
            Log.VERBOSE, Log.DEBUG -> "log"
            else -> "none"
        }

    }
}
