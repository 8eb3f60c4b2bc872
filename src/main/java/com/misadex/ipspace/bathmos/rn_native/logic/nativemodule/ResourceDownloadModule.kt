/*
 * Bridges role resource work to JavaScript: a version query answered through a callback, and a
 * first-level resource download that reports its outcome on one of two callbacks while pushing
 * progress as device events. Progress is emitted only while the count kept by addListener and
 * removeListeners is above zero, so JS has to subscribe through an event emitter before any
 * progress arrives.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.misadex.ipspace.bathmos.rn_native.logic.helper.FirstLevelResourceDownloadHelper
import com.wx.desktop.common.resupdate.RoleResManager
import logging.Logger3

class ResourceDownloadModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        private const val REACT_CLASS = "ResourceDownloadModule"

        private const val TAG = "ResourceDownloadModule"
        private const val FIRST_LEVEL_RES_PROGRESS_EVENT_NAME = "FirstLevelResProgressNotifier"
        private const val KEY_ROLE_ID = "roleId"
        private const val KEY_DOWNLOAD_ID = "downloadId"
        private const val KEY_PROGRESS = "progress"
    }

    // Progress events are only emitted while JS has registered listeners
    private var progressListenerCount = 0

    override fun getName() = REACT_CLASS

    @ReactMethod
    fun getRoleResVersion(roleId: Int, resType: Int, callback: Callback) {
        // The version is looked up synchronously and handed back through a single callback
        // invocation.
        val version = RoleResManager.getResVersion(roleId, resType)
        callback.invoke(version)
    }

    @ReactMethod
    fun downloadFirstLevelResource(roleId: Int, errorCallback: Callback, successCallback: Callback) {
        // A new helper is created for each call, and nothing here keeps a reference to it.
        val helper = FirstLevelResourceDownloadHelper()
        helper.requestResourceInfo(
            roleId,
            { downloadId, progress ->
                if (progressListenerCount > 0) {
                    sendProgress(roleId, downloadId, progress)
                }
            },
            {
                successCallback.invoke()
            },
            { msg ->
                Logger3.i(TAG, "downloadFirstLevelResource: onFailure: $msg")
                errorCallback.invoke(msg)
            }
        )
    }

    private fun sendProgress(roleId: Int, downloadId: String, progress: Double) {
        // For example, roleId 3, downloadId "a" and progress 0.5 become {roleId: 3, downloadId:
        // "a", progress: 0.5}, emitted under FirstLevelResProgressNotifier.
        val eventEmitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        val map = Arguments.createMap()
        map.putInt(KEY_ROLE_ID, roleId)
        map.putString(KEY_DOWNLOAD_ID, downloadId)
        map.putDouble(KEY_PROGRESS, progress)
        eventEmitter.emit(FIRST_LEVEL_RES_PROGRESS_EVENT_NAME, map)
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // The eventName argument is not checked, so subscribing to any event name raises the count
        // that gates progress.
        progressListenerCount += 1
        Logger3.d(TAG, "addListener: ")
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // This subtracts the number of listeners JS reports as removed and pairs with addListener,
        // so when the last listener goes the count drops to zero and progress stops.
        progressListenerCount -= count
        Logger3.d(TAG, "removeListeners: $count")
    }
}
