/*
 * Handles the storage permission outcome for an image upload: a denial is reported to the page,
 * and a grant runs the upload through the given web interface.
 */
package com.wx.desktop.bathmos.ui.webview

import app.datastore.PreferenceUtil
import org.json.JSONObject

// Handles the storage permission result requested by BathMosWebInterface.uploadImg.
internal class UploadImgPermissionResult : (Boolean) -> Unit {
    private val bmwi: BathMosWebInterface
    constructor(bmwi: BathMosWebInterface) {
        this.bmwi = bmwi
    }
    override fun invoke(it: Boolean) {
        if (!it) {
            // A denial stores the current time and a grant removes it, so this key exists only
            // after a denial.
            PreferenceUtil.putLong("Permission_READ_EXTERNAL_STORAGE_ts", System.currentTimeMillis())
            bmwi.jsApi.callJS("OnUploadFinish",
                JSONObject().apply { put("showDialog", true) }.toString())
        } else {
            bmwi.realUpdateImg()
            PreferenceUtil.remove("Permission_READ_EXTERNAL_STORAGE_ts")
        }
    }
}
