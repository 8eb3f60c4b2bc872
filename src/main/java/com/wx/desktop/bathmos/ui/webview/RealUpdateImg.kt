/*
 * Handles an image-pick ActivityResult; uploadImageResult runs on the IO dispatcher, which sends
 * the picked image to the page.
 */
package com.wx.desktop.bathmos.ui.webview

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.wx.desktop.bathmos.logic.observer.JsBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import java.lang.ref.WeakReference

internal suspend fun realUpdateImgTask(
    result: ActivityResult,
    jsApiRef: WeakReference<JsBridge>
) {
    Logger.d("webinterface", "realUpdateImg: get result")
    // Any result other than RESULT_OK returns here, so the page gets no OnUploadFinish call.
    if (result.resultCode != Activity.RESULT_OK) return
    // The picked file is read and encoded off the calling thread
    withContext(Dispatchers.IO) {
        uploadImageResult(result, jsApiRef)
    }
}
