package com.wx.desktop.common.bean

/** Tells the pendant to change to role [roleID]; [from] names who asked. */
data class ChangeRoleCmd(val roleID: Int, val from: String)
