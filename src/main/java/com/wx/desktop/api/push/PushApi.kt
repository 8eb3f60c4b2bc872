/*
 * Declares suspending push registration, taking whether the IP is foreign, and disable; resolve
 * uses the router key push.
 */
package com.wx.desktop.api.push

import module.ModuleProvider
import router.Router

interface PushApi : ModuleProvider {
    suspend fun registerPush(isForeignIP: Boolean)
    fun disable()

    companion object {
        fun resolve(): PushApi {
            return Router.getInstance().getService("push").invoke() as PushApi
        }
    }
}
