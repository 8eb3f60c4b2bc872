/*
 * Logs any error from starting a role trial under the webinterface tag.
 */
package com.wx.desktop.bathmos.ui.webview

import logging.Logger

internal object TrialStartErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.e("webinterface", "trial:startRoleTrail", error)
    }
}
