/*
 * Holds an app update descriptor that Gson reads from and writes back to JSON, with isValid
 * deciding whether the download fields are usable.
 */
package com.wx.desktop.core.httpapi.response

import com.google.gson.Gson
import logging.Logger
import app.util.isNotNullOrBlank

data class AppUpdateInfo(
    val versionID: Int,
    val verName: String?,
    val downUrl: String?,
    val md5: String?,
    val size: Long,
) {
    val isValid: Boolean
        get() {
            // All four checks must pass, so a zero size or version, or a null or blank URL or md5,
            // makes this false.
            return versionID > 0 && downUrl.isNotNullOrBlank() && md5.isNotNullOrBlank() && size > 0
        }

    val json: String get() = Gson().toJson(this)

    companion object {
        fun of(json: String?): AppUpdateInfo? {
            return try {
                Gson().fromJson(json, AppUpdateInfo::class.java)
            } catch (e: Exception) {
                Logger.e("AppUpdateInfo", "parse AppUpdateInfo failed", e)
                // Any parse exception is logged and returned as null, so callers get one failure
                // value.
                null
            }
        }
    }
}
