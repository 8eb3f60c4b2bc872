package com.wx.desktop.common.dialog

import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.common.track.Tracker

/** Tracks what the user sees and taps in the role-trial expiry dialog. */
internal object TrialTrackerHelper {
    private const val LOG_TYPE = "common"
    private const val TAG = "roleTrial"

    fun onDialogShow(model: RoleTrialDialogViewModel, inBathmos: Boolean) =
        track("dialogShow", model, inBathmos, Tracker.viewParams())

    fun onClickBuy(model: RoleTrialDialogViewModel, inBathmos: Boolean) =
        track("clickBuy", model, inBathmos, Tracker.clickParams())

    fun onClickBuyMonthCard(model: RoleTrialDialogViewModel, inBathmos: Boolean) =
        track("clickBuyMonthCard", model, inBathmos, Tracker.clickParams())

    fun onClickUseMonthCard(model: RoleTrialDialogViewModel, inBathmos: Boolean) =
        track("clickUseMonthCard", model, inBathmos, Tracker.clickParams())

    private fun track(eventId: String, model: RoleTrialDialogViewModel, inBathmos: Boolean, params: Map<String, Any>) {
        val data = HashMap(params)
        data["roleID"] = model.roleId
        data["tryType"] = model.tryType
        data["price"] = model.price
        data["expired"] = model.isRoleTrailExpired
        data["scene"] = if (inBathmos) RoleTrialExpireTipDialog.BATHMOS else RoleTrialExpireTipDialog.DESKTOP
        Tracker.trackEvent(LOG_TYPE, TAG, eventId, data)
    }
}
