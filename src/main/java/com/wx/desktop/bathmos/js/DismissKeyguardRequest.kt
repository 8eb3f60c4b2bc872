/*
 * Asks the pictorial provider to dismiss the keyguard for this activity, with
 * DismissKeyguardCallback reporting the outcome to the page.
 */
package com.wx.desktop.bathmos.js

import androidx.fragment.app.FragmentActivity
import com.wx.desktop.api.pictorial.IPictorialProvider

class DismissKeyguardRequest(
    private val pictorialProvider: IPictorialProvider,
    private val activity: FragmentActivity,
    private val webInterface: BathMosWebInterface,
) {
    fun start() {
        pictorialProvider.requestDismissKeyguard(activity, DismissKeyguardCallback(webInterface))
    }
}
