package com.wx.desktop.common.network.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class HttpApiImpl {
    companion object {
        /**
         * On expiry withTimeout throws TimeoutCancellationException. A null result only ever comes
         * from block itself.
         */
        suspend fun <T> runIoWithTimeout(timeoutMilli: Long, block: suspend CoroutineScope.() -> T?): T? {
            return withContext(Dispatchers.IO) {
                withTimeout(timeoutMilli, block = block)
            }
        }

    }
}
