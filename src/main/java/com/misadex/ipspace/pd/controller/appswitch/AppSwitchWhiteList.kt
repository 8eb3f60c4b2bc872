package com.misadex.ipspace.pd.controller.appswitch

import pendant.IPendantApi

/**
 * The apps in whose foreground the pendant shows: the launchers plus the app whitelist that the
 * ping response carries ("pkg1,pkg2,..."). AppSwitchHandler registers these packages with the
 * desktop for app-switch events.
 */
object AppSwitchWhiteList {
    private val packages = LinkedHashSet<String>()
    private var pingWhiteList: String? = null

    val launcherPackages: List<String>
        get() = IPendantApi.getLauncherPackages().toList()

    /** Starts over from the last ping whitelist. */
    @Synchronized
    fun initialize() {
        packages.clear()
        pingWhiteList?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.let { packages.addAll(it) }
    }

    @Synchronized
    fun addPackages(list: Collection<String>) {
        packages.addAll(list)
    }

    @Synchronized
    fun getWhiteList(): List<String> = packages.toList()

    @Synchronized
    fun isInWhiteList(pkg: String): Boolean = packages.contains(pkg)

    fun isInWhiteListExceptLauncher(pkg: String): Boolean = isInWhiteList(pkg) && !launcherPackages.contains(pkg)

    /**
     * Takes the whitelist of a ping response. True when it is new (not blank and not the one in use),
     * so the app-switch handler has to be created again with it.
     */
    @Synchronized
    fun isWhiteList(whiteListPkg: String?): Boolean {
        if (whiteListPkg.isNullOrBlank() || whiteListPkg == pingWhiteList) {
            return false
        }
        pingWhiteList = whiteListPkg
        return true
    }
}
