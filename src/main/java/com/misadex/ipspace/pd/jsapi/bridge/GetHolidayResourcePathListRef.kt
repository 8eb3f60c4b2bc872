/*
 * Bound zero-argument reference to PdJsNative.getHolidayResourcePathList; invoke casts the
 * receiver to PdJsNative and returns its V8Array, so a receiver of another type throws
 * ClassCastException.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.eclipsesource.v8.V8Array
import kotlin.jvm.internal.FunctionReferenceImpl

private class GetHolidayResourcePathListRef(boundReceiver: Any?) :
    FunctionReferenceImpl(
        0,
        boundReceiver,
        PdJsNative::class.java,
        "getHolidayResourcePathList",
        "getHolidayResourcePathList()Lcom/eclipsesource/v8/V8Array;",
        0
    ), Function0<V8Array> {
    override fun invoke(): V8Array {
        return (this.receiver as PdJsNative).getHolidayResourcePathList()
    }
}
