/*
 * Gson model of a video: the JSON frame key holds the frame image URL, and url holds the path.
 */
package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RoleVideo(
    @SerializedName("frame")
    val frameImageUrl: String,
    @SerializedName("url")
    val path: String,
)
