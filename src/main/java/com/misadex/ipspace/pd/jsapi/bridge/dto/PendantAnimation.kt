/*
 * Animation description with duration, loop count, interpolator name, values and cancel-on-end
 * flag.
 */
package com.misadex.ipspace.pd.jsapi.bridge.dto

data class PendantAnimation(
    val duration: Int,
    val loopCount: Int,
    val interpolator: String,
    val values: FloatArray,
    val cancelOnEnd: Boolean,
)
