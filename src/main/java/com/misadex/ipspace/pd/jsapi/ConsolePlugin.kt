/*
 * Gives scripts in the V8 runtime a global console object whose log, error, info and warn methods
 * each take one string. Each method writes that string to the logger under the PDConsole tag at
 * debug, error, info or warn level.
 */
package com.misadex.ipspace.pd.jsapi

import androidx.annotation.Keep
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import logging.Logger3

@Keep
object ConsolePlugin {

    const val TAG = "PDConsole"

    fun log(message: String) {
        Logger3.Logger2.d(TAG, message)
    }

    fun error(message: String) {
        Logger3.Logger2.e(TAG, message)
    }

    fun info(message: String) {
        Logger3.Logger2.i(TAG, message)
    }

    fun warn(message: String) {
        Logger3.Logger2.w(TAG, message)
    }


    fun register(v8: V8) {
        val console = V8Object(v8)
        console.registerJavaMethod(this, "log", "log", arrayOf(String::class.java))
        console.registerJavaMethod(this, "error", "error", arrayOf(String::class.java))
        console.registerJavaMethod(this, "info", "info", arrayOf(String::class.java))
        console.registerJavaMethod(this, "warn", "warn", arrayOf(String::class.java))

        v8.add("console", console)
        // Only the Java handle is released; the object remains reachable from scripts as console
        // because it was added to the runtime first.
        console.close()
    }
}
