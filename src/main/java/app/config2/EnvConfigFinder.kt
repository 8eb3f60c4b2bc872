package app.config2

import common.ModuleApi

/**
 * Finds the module registered under a route, e.g. "/env/envConfigModule"; null for an unknown route.
 */
interface EnvConfigFinder {
    fun getProvider(name: String): ModuleApi?
}
