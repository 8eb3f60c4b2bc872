/*
 * Forwards events from JavaScript to SendEventHelper, identified by name and carrying a JSON
 * payload string.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import app.datastore.SendEventHelper

class EventBusModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactMethod
    fun sendEvent(eventName: String, jsonData: String) {
        SendEventHelper.sendEvent(eventName, jsonData)
    }

    fun sendProcessEvent(eventName: String, jsonData: String) {
        SendEventHelper.sendProcessEventWithJson(eventName, jsonData)
    }

    companion object {
        private const val REACT_CLASS = "NativeEventBus"
    }
}
