/*
 * Relays the outcome of a keyguard dismiss request to the web page by calling its
 * requestDismissKeyguardResult function with the string "true" on success or "false" on failure.
 */
package com.wx.desktop.bathmos.js

import com.wx.desktop.api.pictorial.IPictorialProvider.KeyguardDismissCallback
import logging.Logger

class DismissKeyguardCallback(private val webInterface: BathMosWebInterface) :
    KeyguardDismissCallback {
    override fun onDismissSucceeded() {
        Logger.i("webinterface", "requestDismissKeyguard  onDismissSucceeded ")
        webInterface.jsApi.callJs("requestDismissKeyguardResult", "true")
    }

    override fun onDismissFailed() {
        Logger.i("webinterface", "requestDismissKeyguard  onDismissFailed ")
        webInterface.jsApi.callJs("requestDismissKeyguardResult", "false")
    }
}
