/*
 * Delivers a result JSON string to a named JavaScript callback.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import java.lang.ref.WeakReference

internal class ReadConfigFileCallback(
    private val jsApiRef: WeakReference<JsBridge>,
    private val callback: String
) : (String) -> Unit {

    override fun invoke(resultJson: String) {
        // Only a weak reference is held, so the result is dropped if the bridge is already
        // collected.
        jsApiRef.get()?.callJS(callback, resultJson)
    }
}
