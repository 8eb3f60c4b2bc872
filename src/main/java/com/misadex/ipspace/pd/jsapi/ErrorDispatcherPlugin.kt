/*
 * Adds a global errorDispatcher object to the V8 runtime; its dispatch(code, msg) sends one
 * formatted line to the issue reporter.
 */
package com.misadex.ipspace.pd.jsapi

import androidx.annotation.Keep
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import logging.Logger3

@Keep
object ErrorDispatcherPlugin {

    fun dispatch(code: Int, msg: String) {
        Logger3.issueReporter.report("js error code:$code, msg:$msg")
    }

    fun register(v8: V8) {
        val errorDispatcher = V8Object(v8)
        v8.add("errorDispatcher", errorDispatcher)
        // Registered after add on the same handle, so the global object gets the method; it takes
        // a primitive int and a string.
        errorDispatcher.registerJavaMethod(this, "dispatch", "dispatch", arrayOf(
            Int::class.javaPrimitiveType, String::class.java
        ))
        errorDispatcher.close()
    }
}
