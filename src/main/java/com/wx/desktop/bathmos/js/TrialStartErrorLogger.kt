/*
 * Logs a failed role trial start at error level, including the throwable.
 */
package com.wx.desktop.bathmos.js

import logging.Logger

object TrialStartErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.e("webinterface", "trial:startRoleTrail", error)
    }
}
