/*
 * Contract for asking whether the keyguard is locked and for requesting its dismissal from an
 * activity, with the outcome reported through a success or failure callback.
 */
package com.wx.desktop.api.pictorial

import android.content.Context
import androidx.fragment.app.FragmentActivity
import module.ModuleProvider
import router.Router

/**
 * 画报(系统界面)接口: 锁屏状态与解锁请求; 未注册时 resolve 返回 null。
 */
interface IPictorialProvider : ModuleProvider {
    fun isKeyguardLocked(context: Context): Boolean

    fun requestDismissKeyguard(activity: FragmentActivity, callback: KeyguardDismissCallback)

    interface KeyguardDismissCallback {
        fun onDismissSucceeded()
        fun onDismissFailed()
    }

    companion object FACTORY {
        fun resolve(): IPictorialProvider? {
            // Looked up on each call; as? yields null for an object of another type.
            return Router.getInstance().getService("/pictorial/pictorial_provider").invoke() as? IPictorialProvider
        }
    }
}
