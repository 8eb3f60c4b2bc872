package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep
import t5.c

@Keep
data class RoleVideo(
    @c("frame")
    val frameImageUrl: String,
    @c("url")
    val path: String,
)
