/*
 * Bridges a download listener to a coroutine: success completes the deferred with true and any
 * error with false, resuming whoever awaits it.
 */
package com.wx.support.resource

import download.DownloadListener
import kotlinx.coroutines.CompletableDeferred

class DownloadCallback(private val deferred: CompletableDeferred<Boolean>) : DownloadListener {

    override fun getPriority(): Int {
        return 2
    }

    override fun onSuccess(downloadId: String) {
        deferred.complete(true)
    }

    override fun onError(downloadId: String, errorMessage: String, code: Int) {
        deferred.complete(false)
    }

}
