package app.startup

import android.content.Context
import common.ModuleApi

/**
 * A module that the main process starts with its context once (route "/open/open_provider":
 * the system receivers).
 */
interface Initializer : ModuleApi {
    fun initialize(context: Context)
}
