/*
 * Logs that a role trial start finished; the result string is ignored.
 */
package com.wx.desktop.bathmos.js

import logging.Logger

object TrialStartDoneLogger : (String) -> Unit {
    override fun invoke(result: String) {
        Logger.i("webinterface", "trial:startRoleTrail: done")
    }
}
