package com.misadex.push.logic.mipush

import logging.Logger3
import o9.a_2

class MiPushLogger internal constructor() : a_2 {
    /**
     * Only the throwable's message is logged, not its stack trace.
     */
    override fun a(content: String, throwable: Throwable) {
        Logger3.e("MiPushProvider", "MiPush error content = $content throwable = ${throwable.message}")
    }

    override fun log(content: String) {
        Logger3.i("MiPushProvider", content)
    }

}
