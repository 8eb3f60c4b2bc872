/*
 * Binds the stored advertising device id to the signed-in account for a promotion channel.
 * Non-main processes forward the channel over IPC, while the main process validates the inputs and
 * posts the binding in a coroutine, saving the channel only after a successful bind.
 */
package com.wx.desktop.common.ascribe

import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import app.util.ProcessUtil
import kotlinx.coroutines.launch
import logging.Logger
import w4.AccountManager

private const val TAG = "AscribeHelper"

/**
 * 广告设备绑定请求
 * 非主进程时转发请求；广告DeviceId为空、推广渠道不大于0或与存储的推广渠道相同时不发起请求
 */
fun ascribeDeviceBind(promotionChannel: Int) {
    // Other processes send the channel as text over IPC and do nothing else locally.
    if (!ProcessUtil.isMainProcess()) {
        ContextUtil.getApp().getIpcClient().requestAsync(
            2,
            29,
            promotionChannel.toString()
        )
        return
    }
    // A missing account id ends the call silently, before anything is logged.
    val accountId: Long = AccountManager.getInstance().getAccountId()?.toLong() ?: return
    val adDeviceId = SpUtils.getAdDeviceId()
    Logger.i(
        TAG,
        "ascribeDeviceBind accountId = $accountId adDeviceId = $adDeviceId promotionChannel = $promotionChannel"
    )

    if (adDeviceId.isNullOrEmpty()) {
        Logger.i(TAG, "ascribeDeviceBind 失败 广告DeviceId为空")
        return
    }

    val lastPromotionChannel = SpUtils.getPromotionChannel()
    // With stored channel 5, a call with 5, 0 or -1 returns here.
    if (promotionChannel <= 0 || lastPromotionChannel == promotionChannel) {
        Logger.i(TAG, "ascribeDeviceBind 失败 推广渠道无效或者与存储的推广渠道相同")
        return
    }

    val data: MutableMap<String, String> = hashMapOf(
        "deviceId" to adDeviceId,
        "accountId" to accountId.toString()
    )

    ContextUtil.getApp().getScope().launch {
        try {
            val result = ContextUtil.getApp().getHttpApi().bindAdDevice(data) as Boolean
            Logger.i(TAG, "ascribeDeviceBind, data=$data, result=$result")
            // A false result or an exception leaves the stored channel unchanged, so a later call
            // with the same channel tries again.
            if (result) {
                SpUtils.setPromotionChannel(promotionChannel)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "ascribeDeviceBind 错误, ${e.message}")
        }
    }
}
