package com.wx.open.service.results

/**
 * The error message that SDK needs to know
 */
data class ToastMsg(val toast: String)
