package com.wx.desktop.common.util

import logging.Logger3

/**
 * Parameters that an SDK caller passes through setFeature for the app state ("透传参数"): the role
 * state is kept as "roleId,state" (read back by AppStateLoader); the home clears it once a role is
 * applied in the app itself.
 */
object SDKTrasParams {
    private const val TAG = "SDKTrasParams"

    @JvmStatic
    fun applyTrialConfig(roleId: Int, roleState: Int?, transmissionConfig: Any?) {
        Logger3.i(TAG, "applyTrialConfig roleId=$roleId roleState=$roleState config=$transmissionConfig")
        if (roleState == null) {
            return
        }
        SpUtils.setRoleState("$roleId,$roleState")
    }

    @JvmStatic
    fun setRoleStatus(roleId: Int) {
        Logger3.i(TAG, "setRoleStatus roleId=$roleId")
        SpUtils.setRoleState("")
    }

    @JvmStatic
    fun setCurrentRoleId(roleId: Int) {
        setRoleStatus(roleId)
    }
}
