/*
 * Turns an interpolator name string into a new Android TimeInterpolator through an extension
 * function, so text values can choose how an animation progresses.
 */
package com.misadex.ipspace.pd.jsapi.bridge.dto

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

object JsInterpolator {

    private const val LINEAR = "LINEAR"
    private const val ACCELERATE = "ACCELERATE"
    private const val DECELERATE = "DECELERATE"
    private const val ACC_DEC = "ACC_DEC"

    /**
     * Matching is exact and case-sensitive; any other string, such as "linear", falls back to
     * LinearInterpolator, and each call builds a new instance.
     */
    internal fun String.asInterpolator(): TimeInterpolator =
        when (this) {
            LINEAR -> LinearInterpolator()
            ACCELERATE -> AccelerateInterpolator()
            DECELERATE -> DecelerateInterpolator()
            ACC_DEC -> AccelerateDecelerateInterpolator()
            else -> LinearInterpolator()
        }
}
