package common

/**
 * Marker of a module that ApiProvider hands out by route (see app.config2.EnvConfigFinder).
 */
interface ModuleApi
