/*
 * Forwards tracking calls from JavaScript to Tracker, copying each optional ReadableMap into a
 * HashMap first. track passes its type through to trackEvent, while trackUmeng wraps its fields in
 * a TrackData for trackToUmeng.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.track.bean.TrackData

class TrackModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        private const val REACT_CLASS = "NativeTrack"
    }

    override fun getName() = REACT_CLASS

    @ReactMethod
    fun track(type: String, tag: String, eventId: String, map: ReadableMap?) {
        // A null map or null iterator leaves the HashMap empty, and the event is still sent.
        val hashMap = hashMapOf<String, Any>().apply {
            if (map != null) {
                val iterator = map.entryIterator
                iterator?.forEach {
                    put(it.key, it.value)
                }
            }
        }

        Tracker.trackEvent(type, tag, eventId, hashMap)
    }

    @ReactMethod
    fun trackUmeng(tag: String, eventId: String, map: ReadableMap?) {
        // This is the same copy as in track: keys and values are taken as they are, with no
        // conversion.
        val hashMap = hashMapOf<String, Any>().apply {
            if (map != null) {
                val iterator = map.entryIterator
                iterator?.forEach {
                    put(it.key, it.value)
                }
            }
        }

        Tracker.trackToUmeng(
            TrackData("", tag, eventId, hashMap)
        )
    }
}
