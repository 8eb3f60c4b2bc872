/*
 * Folds Math.max or Math.min over one required float plus any extras; with no extras the first
 * value comes back, and any NaN yields NaN.
 */
package app.compare

open class FloatMath: ComparatorUtils() {
    fun maxOf(first: Float, vararg other: Float): Float {
        var max = first
        other.forEach {
            max = Math.max(max, it)
        }
        return max
    }
    fun minOf(first: Float, vararg other: Float): Float {
        var min = first
        other.forEach {
            min = Math.min(min, it)
        }
        return min
    }


}
