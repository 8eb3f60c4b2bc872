/*
 * Sends MiPush SDK log output into Logger3 under the MiPushProvider tag. Entries that carry a
 * throwable are logged as errors with only its message; all other entries are logged as info.
 */
package com.misadex.push.logic.mipush

import logging.Logger3
import com.xiaomi.channel.commonutils.logger.LoggerInterface

class MiPushLogger internal constructor() : LoggerInterface {
    override fun log(content: String, throwable: Throwable) {
        Logger3.e("MiPushProvider", "MiPush error content = $content throwable = ${throwable.message}")
    }

    override fun log(content: String) {
        Logger3.i("MiPushProvider", content)
    }

}
