package com.wx.desktop.common.resupdate

/** One resource of a role's download list as the H5 page sends it (JSON, read with Gson). */
data class ResDownloadBean(
    val url: String = "",
    val md5: String? = null,
    val version: Int = 0,
    val fileSize: Int = 0,
    val type: Int = 0
)
