package com.wx.support.data

import app.AppContext
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import logging.Logger3
import user.data.MmkvUserRepository

/**
 * Keeps the user stored on this device and its role-change plans (month card and pushed-role expiry,
 * daily rotation) in step with the server's ping result.
 */
class UserInfoManager(private val appContext: AppContext) {

    /** Runs the saved role-change plans against the clock. */
    fun init() {
        appContext.getRoleChangeMgr().refresh()
    }

    fun update(result: PingResponse) {
        Logger3.i(TAG, "update: account=${result.accountID} role=${result.roleID}")
        MmkvUserRepository().saveCurrentUser(UserInfo(result.accountID).also {
            if (UserInfo.isValidRoleId(result.roleID)) it.roleID = result.roleID
        })
        val repo = appContext.getChangeRoleRepo()
        // timeLeft counts from now, so the change time stamp is renewed
        if (result.isMonthOverChange && result.monthType == PingResponse.MONTH_TYPE_VALID && result.monthLeftTime > 0) {
            repo.savePlan(RoleChangePlan.createFromMonthCardExpire(result.monthLeftTime, result.changeRole), true)
        } else {
            repo.deletePlansByType(RoleChangePlan.TYPE_MONTH_CARD_EXPIRED)
        }
        if (result.pushLeftTime > 0) {
            val plan = RoleChangePlan.createFromMonthCardExpire(result.pushLeftTime, result.changeRole)
            plan.changeType = RoleChangePlan.TYPE_ROLE_PUSH_EXPIRED
            repo.savePlan(plan, true)
        } else {
            repo.deletePlansByType(RoleChangePlan.TYPE_ROLE_PUSH_EXPIRED)
        }
        repo.savePlan(
            RoleChangePlan.createFromDailyInfo(
                result.fixCurrentOrder, result.dailyRoleEnabled, result.dailyRoleTime,
                System.currentTimeMillis(), result.fixRoleList, result.changeRole
            )
        )
        appContext.getRoleChangeMgr().refresh()
    }

    companion object {
        private const val TAG = "UserInfoManager"
    }
}
