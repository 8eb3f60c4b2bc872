/*
 * Measures rendered text width in pixels with a new default-typeface Paint at the given size.
 */
package com.misadex.ipspace.wallpaper.bridge.api

import android.graphics.Paint
import android.graphics.Typeface

fun guiApiGetTextWidth(txt: String, size: Float): Double {
    val paint: Paint = Paint()
    paint.setTypeface(Typeface.DEFAULT)
    paint.setTextSize(size)
    return paint.measureText(txt).toDouble()
}
