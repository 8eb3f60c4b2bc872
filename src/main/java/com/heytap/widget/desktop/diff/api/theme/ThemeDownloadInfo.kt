/*
 * Holds a package's download status, progress percent and error message.
 */
package com.heytap.widget.desktop.diff.api.theme

import androidx.annotation.Keep

@Keep
data class ThemeDownloadInfo(
    val pkgName: String,
    val status: Int,
    val percent: Float,
    val errorMsg: String = ""
)
