/*
 * Turns download listener callbacks into a promise outcome. Success resolves with the download id,
 * and errors reject using the numeric error code as a string, so code 3 becomes "3".
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Promise

import download.DownloadListener

class PromiseDownloadCallback(private val promise: Promise) : DownloadListener {
    override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
        promise.reject(errorCode.toString(), errorMessage)
    }

    override fun onSuccess(downloadId: String) {
        promise.resolve(downloadId)
    }
}
