/*
 * Declares the contract for setting up the opening feature and showing its page with a listener.
 * resolve goes through the app's finder, and the !! throws NullPointerException when no provider
 * is found.
 */
package com.wx.desktop.api.open

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.wx.desktop.core.util.ContextUtil
import module.ModuleProvider
import opening.OpenListener

interface IOpenProvider : ModuleProvider {
    fun initOpen(context: Context)
    fun openPage(activity: FragmentActivity,listener:OpenListener)

    companion object {
        fun resolve(): IOpenProvider {
            val provider = ContextUtil.getApp().getFinder().getProvider("/open/open_provider") as IOpenProvider?
            return provider!!
        }
    }
}
