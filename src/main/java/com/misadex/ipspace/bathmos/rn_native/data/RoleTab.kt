/*
 * Gson model of a named tab that plays one role video.
 */
package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep

@Keep
data class RoleTab(
    val name: String,
    val video: RoleVideo,
)
