package com.sdk.effectfundation.math

import java.util.Random

/**
 * Static clamp helpers for ints and floats, plus a shared random source.
 */
object MathUtils {
    private val random = Random()

    /**
     * If min exceeds max, values below min return min and all others return max.
     */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    /** A random number between 0 (inclusive) and 1 (exclusive). */
    @JvmStatic
    fun random(): Float = random.nextFloat()
}
