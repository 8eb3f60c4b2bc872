/*
 * Converts dp and dimen resources to pixels and reads the screen size and the system bar heights.
 * Screen size comes from WindowManager and includes the bars. Bar heights come from the
 * framework's own dimen resources, looked up by name. The bottom bar height is the gap between the
 * full screen height and the height in the app's display metrics, and isNavigationBarShown rests
 * on that gap.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import androidx.annotation.DimenRes

/** Screen sizes, bars and unit conversion. */
object DisplayUtil {

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /**
     * applyDimension multiplies dp by the display density, and toInt truncates the result: 10 dp
     * at density 2.75 gives 27.5, which becomes 27.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)).toInt()

    @JvmStatic
    fun dimenToPx(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    /** The full size of the screen in pixels, bars included. */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30 and later, the bounds of maximumWindowMetrics give the full screen. Older
        // releases use getRealSize on the default display, which also counts the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.maximumWindowMetrics.bounds
            return Point(bounds.width(), bounds.height())
        }
        val size = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(size)
        return size
    }

    /**
     * Each call queries WindowManager again; nothing is cached.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = getScreenSize(context).x

    @JvmStatic
    fun getScreenHeight(context: Context): Int = getScreenSize(context).y

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun systemDimen(context: Context, name: String): Int {
        // getIdentifier returns 0 when the framework has no dimen of that name, so a missing bar
        // reports a height of 0.
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

    /**
     * The pixel height is divided by density and truncated: 66 px at density 2.75 gives 24.
     */
    @JvmStatic
    fun getStatusBarHeightDp(context: Context): Int =
        (getStatusBarHeight(context) / getDisplayMetrics(context).density).toInt()

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

    /** The height of the screen that the app's display area leaves at the bottom (the navigation bar). */
    @JvmStatic
    fun getBottomBarHeight(context: Context): Int =
        (getScreenHeight(context) - getDisplayMetrics(context).heightPixels).coerceAtLeast(0)

    /**
     * True whenever the full screen height exceeds the display metrics height, e.g. 2400 against
     * 2274 leaves 126.
     */
    @JvmStatic
    fun isNavigationBarShown(context: Context): Boolean = getBottomBarHeight(context) > 0
}
