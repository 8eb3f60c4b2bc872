package module

import android.content.Context
import common.ModuleApi

/**
 * Marker of a module provider interface that a route resolves to.
 */
interface ModuleProvider : ModuleApi {
    /** Called once by the route owner after the provider is made. */
    fun init(context: Context)
}
