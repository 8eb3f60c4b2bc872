/*
 * Decodes an app resource into a Bitmap, with an optional ALPHA_8 config. Density scaling is off
 * by default.
 */
package com.sdk.effectfundation.gl.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtil {
    fun decodeBitmap(context: Context, id: Int, alpha8: Boolean = false, inScaled: Boolean = false): Bitmap {
        val options = BitmapFactory.Options().apply {
            if (alpha8) inPreferredConfig = Bitmap.Config.ALPHA_8
            // With inScaled false, the bitmap keeps the resource's own pixel size on any screen
            // density.
            this.inScaled = inScaled
        }
        return BitmapFactory.decodeResource(context.resources, id, options)
    }
}
