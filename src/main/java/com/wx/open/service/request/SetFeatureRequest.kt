/*
 * Request that Gson decodes from JSON, holding which wallpapers, pendant, call show and role to
 * set, plus the fields inherited from SdkRequest. Integer flags left out of the JSON keep 0, which
 * for pendant and callShow means not set.
 */
package com.wx.open.service.request

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

class SetFeatureRequest : SdkRequest() {
    var allFeature = false
    var lockWallpaper = 0
    var desktopWallpaper = 0
    var wallpaper = 0

    /**
     * 0 = not set
     * 1 = set
     */
    var pendant = 0

    /**
     * 0 = not set
     * 1 = set
     */
    var callShow = 0

    /**
     * 0 = cancel
     * 1 = set
     * -1 = not set
     */
    var roleState: Int? = -1

    /**
     * Reads the JSON key "roleId".
     */
    @SerializedName(value = "roleId")
    var roleID = 0
    var roleVersion = 0
    var sdkVerCode = 0
    var sourcePath: String? = null
    /**
     * Gson fills an Any field with generic values, such as maps, lists, strings, doubles or
     * booleans, depending on the JSON.
     */
    var transmissionConfig: Any? = null

    // Internal use only, developers do not set this value
    var sct: String? = null

    /**
     * roleState, transmissionConfig, sct and the inherited fields are not printed.
     */
    override fun toString(): String {
        return "SetFeatureRequest(sdkVerCode=$sdkVerCode, allFeature=$allFeature, " +
            "lockWallpaper=$lockWallpaper, desktopWallpaper=$desktopWallpaper, " +
            "wallpaper=$wallpaper, pendant=$pendant, callShow=$callShow, roleID=$roleID, " +
            "roleVersion=$roleVersion, sourcePath=$sourcePath)"
    }

    companion object {
        @JvmStatic
        @Throws(JsonSyntaxException::class)
        fun parse(json: String): SetFeatureRequest {
            val gson = Gson()
            // Inherited SdkRequest fields such as accountId are decoded here as well.
            return gson.fromJson(json, SetFeatureRequest::class.java)
        }
    }
}
