/*
 * Handles an image-picker activity result by resolving the picked image to a file path, encoding
 * that file as Base64 and sending it to the page's OnUploadFinish function as JSON.
 */
package com.wx.desktop.bathmos.js

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.wx.desktop.core.threadPool.BackgroundExecutor
import g1.ImageUtils
import org.json.JSONObject

class UpdateImgResultHandler(
    private val activity: FragmentActivity,
    private val webInterface: BathMosWebInterface,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        // Path lookup, encoding and the page call all run on the background executor rather than
        // on the caller's thread.
        BackgroundExecutor.getExecutor().execute {
            if (result.resultCode == Activity.RESULT_OK) {
                val uri = result.data
                // Devices at KitKat or above resolve the returned intent with one helper, and
                // older devices use the other.
                val path: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ImageUtils.getPathAboveKitKat(activity, uri)
                } else {
                    ImageUtils.getPathBelowKitKat(activity, uri)
                }
                // A non-OK result or an unresolved path sends nothing to the page.
                if (path != null) {
                    val dest = ImageUtils.encodeBase64(path)
                    val obj = JSONObject()
                    // The payload takes the form {"imgBase64": "<encoded data>"}.
                    obj.put("imgBase64", dest)
                    webInterface.jsApi.callJs("OnUploadFinish", obj.toString(), false)
                }
            }
        }
    }
}
