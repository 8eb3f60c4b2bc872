/*
 * Ties account and broadcast-receiver setup to the lifecycle of a BathWebFragment. onCreate
 * refreshes the account session and creates the theme and language receivers against the
 * fragment's activity. onDestroy logs the account out, unregisters both receivers and releases the
 * pay provider.
 */
package com.wx.desktop.bathmos.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.paysdk.OppoPayProvider
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.common.receiver.LanguageChangeReceiver
import com.wx.desktop.common.system.oppo.ThemeReceiver

class BathMosReceiveObserver(private val fragment: BathWebFragment) : DefaultLifecycleObserver {
    private lateinit var themeReceiver: ThemeReceiver
    private lateinit var langReceiver: LanguageChangeReceiver

    override fun onCreate(owner: LifecycleOwner) {
        //刷新账号信息
        AccountProvider.FACTORY.resolve().refreshSession()

        /**注册主题广播 */
        themeReceiver = ThemeReceiver.create(fragment.activity())
        //注册变更广播
        langReceiver = LanguageChangeReceiver.create(fragment.activity()!!)
    }

    /**
     * The receivers stored in onCreate are unregistered here, so onCreate must have run first. The
     * unregister and release steps are skipped when the fragment no longer has an activity, but
     * logout always runs.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        AccountProvider.FACTORY.resolve().logoutAccount()
        fragment.activity()?.unregisterReceiver(themeReceiver)
        fragment.activity()?.unregisterReceiver(langReceiver)
        fragment.activity()?.also {
            OppoPayProvider.get()?.release(it)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
