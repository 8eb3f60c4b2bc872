/*
 * Turns a picked image into Base64 JSON and sends it to JavaScript.
 */
package com.wx.desktop.bathmos.ui.webview

import androidx.activity.result.ActivityResult
import app.util.BitmapUtil
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.core.util.ContextUtil
import logging.Logger
import org.json.JSONObject
import java.lang.ref.WeakReference

internal fun uploadImageResult(result: ActivityResult, jsApiRef: WeakReference<JsBridge>) {
    val intent = result.data
    val realPath = BitmapUtil.getPathFromIntent(ContextUtil.getApplication(), intent)
    Logger.d("webinterface", "realUpdateImg: filePath=$realPath")
    // If no file path can be resolved from the intent, nothing is sent to the page.
    if (realPath != null) {
        val json = JSONObject()
        json.put("imgBase64", BitmapUtil.getImageBase64(realPath))
        // Skipped silently when the weakly held bridge has been collected.
        jsApiRef.get()?.callJS("OnUploadFinish", json.toString(), false)
    }
}
