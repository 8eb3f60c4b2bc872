/*
 * Describes one resource to download: its url, savaPath, optional md5, type, version and fileSize.
 */
package com.wx.desktop.common.resupdate

import androidx.annotation.Keep

@Keep
data class ResData(
    var url: String,
    var savaPath: String,
    var md5: String?,
    var type: Int,
    var version: Int,
    var fileSize: Long,
)
