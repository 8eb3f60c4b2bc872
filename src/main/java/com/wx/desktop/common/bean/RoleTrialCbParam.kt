package com.wx.desktop.common.bean

/** Result of a role-trial dialog, posted to the H5 home as JSON ("onRoleTryFinishBack"). */
data class RoleTrialCbParam(
    var code: Int = 0,
    var show: Boolean = false,
    var roleID: Int = 0,
    var price: Int = 0,
)
