/*
 * Turns drawable names into resource ids through one process-wide instance, caching lookups by
 * normalized name. getDrawable and getUri build on that id and treat ids of zero or below as
 * missing, giving null and Uri.EMPTY.
 */
package app.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.res.ResourcesCompat

class ResourceResolver private constructor() {
    companion object {

        private val INSTANCE: ResourceResolver = ResourceResolver()


        @JvmStatic
        fun getInstance(): ResourceResolver {
            return INSTANCE
        }
    }

    private val idCache = HashMap<String, Int>()


    fun getDrawable(context: Context, name: String?): Drawable? {
        val resId = getResourceId(context, name)
        if (resId > 0) {
            return ResourcesCompat.getDrawable(context.resources, resId, null)
        }
        return null
    }


    fun getResourceId(context: Context, name: String?): Int {
        if (name == null || name.isEmpty()) {
            return 0
        }

        // For example "Icon-Large" becomes "icon_large", and "123" parses straight to id 123
        // without a resource lookup.
        val normalized = name.lowercase().replace("-", "_")
        try {
            return normalized.toInt()
        } catch (ignored: NumberFormatException) {
        }

        // The lock guards the HashMap cache. Misses are cached too, since getIdentifier returns 0
        // for unknown names, so each unknown name is looked up once.
        synchronized(this) {
            return idCache[normalized] ?: resolveDrawableId(context, normalized)
        }
    }


    fun getUri(context: Context, name: String?): Uri {
        val resourceId: Int = getResourceId(context, name)
        return if (resourceId > 0) Uri.Builder().scheme("res")
            .path(resourceId.toString())
            .build() else Uri.EMPTY
    }

    private fun resolveDrawableId(context: Context, name: String): Int {
        val resourcesId = context.resources.getIdentifier(name, "drawable", context.packageName)
        idCache[name] = resourcesId
        return resourcesId
    }

}
