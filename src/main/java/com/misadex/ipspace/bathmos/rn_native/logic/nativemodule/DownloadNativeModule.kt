/*
 * Lets JavaScript start a file download and wait for the outcome through a promise. download
 * checks the props and builds a DownloadRequest whose listener is a PromiseDownloadCallback
 * wrapping the same promise. It then enqueues the request in a coroutine on this module's
 * IO-dispatched scope, and the callback later resolves or rejects the promise. invalidate cancels
 * that scope when the bridge tears the module down.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import logging.Logger3

class DownloadNativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context),
    CoroutineScope by CoroutineScope(Dispatchers.IO) {

    @ReactMethod
    fun download(props: ReadableMap, promise:Promise) {
        try {
            val url = props.getString("url")
            val path = props.getString("path")
            // url only has to be non-null, but path must also be non-blank. If either check fails,
            // the promise is rejected at once and nothing is enqueued.
            if (url == null || path.isNullOrBlank()) {
                val message = "download: no valid url='$url' and path='$path' given"
                Logger3.instance.e(TAG, message)
                promise.reject(message)
                return
            }
            val md5 = props.getString("md5") ?: ""
            val downloadRequest = DownloadRequest(
                url = url,
                savePath = path,
                md5 = md5,
                retryCount = props.getInt("retry"),
                downloadListener = PromiseDownloadCallback(promise)
            )
            // Anything thrown by enqueue happens inside the coroutine, not on this call path, so
            // the surrounding try block does not catch it.
            launch {
                IDownloadApi.getInstance().enqueue(downloadRequest)
            }
        } catch (e: Exception) {
            Logger3.instance.e(TAG, "download: failed url=${props.getString("url")}", e)
            promise.reject(e)
        }
    }

    override fun invalidate() {
        super.invalidate()
        // Cancels the module's coroutine scope, so launches still pending are cancelled and later
        // launches start already cancelled.
        cancel()
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    companion object {
        private const val REACT_CLASS = "DownloadModule"
        private const val TAG = "DownloadNativeModule"
    }
}
