/*
 * Two payment channels, each pairing the pay-way id sent to the server with the app package
 * checked for installation.
 */
package com.misadex.ipspace

import androidx.compose.runtime.internal.StabilityInferred

sealed class PayChannel private constructor(val payWayId: Int, val packageName: String) {
    @StabilityInferred(parameters = 0)
    object WeChat : PayChannel(2, "com.tencent.mm")

    @StabilityInferred(parameters = 0)
    object Alipay : PayChannel(1, "com.eg.android.AlipayGphone")
}
