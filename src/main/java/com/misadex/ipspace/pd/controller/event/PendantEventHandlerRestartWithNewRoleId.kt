/*
 * Restarts the pendant manager with the configuration from the handler's current state, logging
 * any failure instead of rethrowing.
 */
package com.misadex.ipspace.pd.controller.event

import logging.Logger3

private suspend fun PendantEventHandler.restartWithNewRoleId() {
    try {
        val bundle = getState()
        bundle.pendantManager.restart(bundle.config)
    } catch (e: Throwable) {
        Logger3.Companion.e(
            "PendantEventHandler",
            "restartWithNewRoleId: ", e
        )
    }
}
