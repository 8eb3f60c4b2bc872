/*
 * Carries the options for starting a pendant; roleId stays null and disableNoDisturb false unless
 * set.
 */
package com.wx.desktop.api.pendant

import androidx.annotation.Keep

@Keep
data class StartPendantOption(
        val updatePingLimitTs: Boolean,
        var isLaunchByUser: Boolean,
        var roleId: Int? = null,
        /**
         * 临时禁用勿扰模式
         * */
        var disableNoDisturb: Boolean = false
) {
    companion object
}
