/*
 * Bound one-argument reference to PdJsNative.dp2px; invoke casts the receiver to PdJsNative and
 * returns its converted Int.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class Dp2pxRef(boundReceiver: Any?) :
    FunctionReferenceImpl(1, boundReceiver, PdJsNative::class.java, "dp2px", "dp2px(I)I", 0),
    Function1<Int, Int> {
    override fun invoke(dp: Int): Int {
        return (this.receiver as PdJsNative).dp2px(dp)
    }
}
