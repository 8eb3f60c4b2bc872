/*
 * Kept-from-shrinking holder for a role's two resource downloads, each with a URL, MD5, version
 * and size, plus the cbProgress and cbFinish strings.
 */
package com.wx.desktop.common.resupdate

import androidx.annotation.Keep

@Keep
data class DownloadUpdateResData(
    var roleID: Int = 0,
    var cbProgress: String = "",
    var cbFinish: String = "",
    var url1: String = "",
    var md51: String = "",
    var version1: Int = 0,
    var fileSize1: Long = 0L,
    var url2: String = "",
    var md52: String = "",
    var version2: Int = 0,
    var fileSize2: Long = 0L,
)
