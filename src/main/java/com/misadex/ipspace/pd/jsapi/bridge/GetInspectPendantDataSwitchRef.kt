/*
 * Wraps getInspectPendantDataSwitch as a Function0<Boolean> reference on a bound receiver that is
 * cast to PdJsNative when invoked, so a receiver of another type throws there.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetInspectPendantDataSwitchRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getInspectPendantDataSwitch",
    "getInspectPendantDataSwitch()Z",
    0
), Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).getInspectPendantDataSwitch()
    }
}
