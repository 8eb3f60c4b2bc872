/*
 * Declares the support feature contract: setting it up, enabling, showing and closing it, and
 * reading its text, URL, id, version and timestamps. It also reports events and counts by theme
 * and sprite index. FACTORY.resolve fetches the implementation from the router by a fixed path and
 * casts it.
 */
package com.wx.desktop.api.app

import android.content.Context
import module.ModuleProvider
import router.Router

interface ISupportProvider : ModuleProvider {
    fun initSupport()
    fun setSupportEnable(supportState: Boolean)
    fun getSupportText(type:Int): String
    fun showSupport(context: Context)
    fun reportSupportEvent(id:Long, event:String, offsetThemeIndex: Int, spriteIndex:Int)
    fun reportSupportCount(supportId: Long, themeIndex: Int, spriteIndex: Int)
    fun closeSupport()
    fun openSupportPage()
    fun getSupportUrl():String?
    fun getSupportId(): Long?
    fun getSupportVersion(): Long
    fun getSupportTimestamp(index:Int): Long?
    fun getSupportLabel(selectedThemeIndex:Int):String
    fun sendSupportMessage(url:String)

    companion object FACTORY {
        fun resolve(): ISupportProvider {
            return Router.getInstance().getService("/support/support_provider").invoke() as ISupportProvider
        }
    }
}
