package com.wx.desktop.common.bean

import java.io.File

/** A zipped log file to upload for user [userId] under [uuId]. */
data class UploadLogFileReq(val uuId: String, val userId: String, val file: File, val uploadType: Int)
