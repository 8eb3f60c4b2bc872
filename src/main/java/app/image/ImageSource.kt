/*
 * Wraps an image source string as a Uri together with an area computed from the given width and
 * height. A string that parses with a scheme is used as is. A null or scheme-less string is
 * resolved as a drawable name through ResourceResolver, and usedFallback is set.
 */
package app.image

import android.content.Context
import android.net.Uri
import java.util.Objects

class ImageSource @JvmOverloads constructor(context: Context, val source: String?, width: Double = 0.0, height: Double = 0.0,) {
    companion object {
        @JvmStatic
        fun placeholder(context: Context): ImageSource = ImageSource(
            context,
            "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
        )
    }

    val uri: Uri

    /**
     * Width times height, for example 100 by 50 gives 5000.0; it is 0.0 when the sizes are left at
     * their defaults, and ImageSourceSelector ranks sources by it.
     */
    val area = width * height

    var usedFallback = false
        private set

    private fun fallbackUri(context: Context): Uri {
        usedFallback = true
        return ResourceResolver.getInstance().getUri(context, source)
    }

    private fun parseUri(context: Context): Uri {
        return try {
            // Uri.parse throws NPE for a null source
            Uri.parse(source).let { if (it.scheme == null) fallbackUri(context) else it }
        } catch (e: NullPointerException) {
            fallbackUri(context)
        }
    }

    /**
     * Must stay below the usedFallback initializer, because initializers run in declaration order
     * and a later false would overwrite the flag parseUri sets.
     */
    init {
        uri = parseUri(context)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ImageSource
        // Double.compareTo is used so equality agrees with the boxed Double hashing in hashCode.
        return area.compareTo(that.area) == 0 && usedFallback == that.usedFallback && uri == that.uri && source == that.source
    }

    override fun hashCode(): Int {
        return Objects.hash(uri, source, area, usedFallback)
    }
}
