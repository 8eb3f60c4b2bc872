/*
 * Payment contract: pay turns a created order into a Single of the channel's Response, and release
 * frees per-Activity resources.
 */
package com.wx.desktop.api.paysdk

import android.app.Activity
import android.content.Context
import com.wx.desktop.core.httpapi.response.CreateOrderResult
import io.reactivex.Single
import module.ModuleProvider
import router.Router

/**
 * 支付SDK: 按订单拉起支付, 界面销毁时释放。未注册时 get 返回 null。
 */
interface OppoPayProvider : ModuleProvider {
    fun pay(context: Context, order: CreateOrderResult): Single<Response<String>>

    fun release(activity: Activity)

    companion object {
        @JvmStatic
        fun get(): OppoPayProvider? {
            // The as? cast yields null when the resolved object is not an OppoPayProvider.
            return Router.getInstance().getService("/third/oppo_pay").invoke() as? OppoPayProvider
        }
    }
}
