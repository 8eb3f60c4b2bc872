package com.wx.desktop.common.bean

import androidx.annotation.StringRes

/** What the role-trial expiry dialog shows; button texts are string resource ids (0 = no button). */
data class RoleTrialDialogViewModel(
    val title: String,
    val textLine1: String,
    @StringRes val mainBtnText: Int,
    val roleId: Int,
    val price: Int,
    val tryType: Int,
) {
    @StringRes var subBtnText: Int = 0
    var textLine2: String? = null
    var textLine3: String? = null
    /** Seconds left of the trial. */
    var countDown: Int = 0
    var isRoleTrailExpired: Boolean = false
    var showDialogOnPaymentCancel: Boolean = false
    var alertRangeFrom: Int = 0
    var alertRangeTo: Int = 0
}
