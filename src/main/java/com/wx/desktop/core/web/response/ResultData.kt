/*
 * Serializable holder for a single string result value.
 */
package com.wx.desktop.core.web.response

import androidx.annotation.Keep

@Keep
data class ResultData(var result:String)
