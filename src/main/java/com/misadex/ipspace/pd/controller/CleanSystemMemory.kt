/*
 * Releases the given desktop adapter, logging any throwable instead of passing it to the caller.
 */
package com.misadex.ipspace.pd.controller

import desktop.api.DesktopApiAdapter
import logging.Logger3

fun cleanSystemMemory(adapter: DesktopApiAdapter) {
    try {
        adapter.release()
    } catch (t: Throwable) {
        Logger3.log.e("PendantController", "startCleanSystemMemory: ", t)
    }
}
