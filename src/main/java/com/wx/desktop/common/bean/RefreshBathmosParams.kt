/*
 * Refresh request arguments for a role; msg and now have defaults.
 */
package com.wx.desktop.common.bean

data class RefreshBathmosParams(
    val roleId: Int,
    val from: String,
    val msg: String = "",
    val now : Boolean = false
)
