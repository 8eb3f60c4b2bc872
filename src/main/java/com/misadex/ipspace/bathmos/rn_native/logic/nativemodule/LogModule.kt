/*
 * Bridges JavaScript logging into Logger3, with one method per level: d, e, i, v and w. Every tag
 * gets the prefix RN_Log_ so messages from JavaScript can be told apart. For example, the tag Home
 * is logged as RN_Log_Home.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import logging.Logger3

class LogModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    @ReactMethod
    fun d(tag: String, msg: String) {
        Logger3.instance.d(PREFIX_KEY + tag, msg)
    }

    @ReactMethod
    fun e(tag: String, msg: String) {
        Logger3.instance.e(PREFIX_KEY + tag, msg)
    }

    @ReactMethod
    fun i(tag: String, msg: String) {
        Logger3.instance.i(PREFIX_KEY + tag, msg)
    }

    @ReactMethod
    fun v(tag: String, msg: String) {
        Logger3.instance.v(PREFIX_KEY + tag, msg)
    }

    @ReactMethod
    fun w(tag: String, msg: String) {
        Logger3.instance.w(PREFIX_KEY + tag, msg)
    }


    override fun getName(): String {
        return "LogModule"
    }

    companion object {
        private const val PREFIX_KEY = "RN_Log_"
    }
}
