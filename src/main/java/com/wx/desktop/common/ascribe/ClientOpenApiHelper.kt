/*
 * Sends two attribution reports to the server: an activation report built from the OAID and
 * channel, and a device-to-account binding. Both run their network call on the initializer's
 * coroutine scope and only log failures. Activation is skipped outside the main process, while a
 * binding request from another process is forwarded over IPC. A successful binding stores the
 * promotion channel, so the same channel is not sent again.
 */
package com.wx.desktop.common.ascribe

import com.wx.desktop.common.util.OAIDUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.launch
import logging.Logger3
import org.json.JSONObject
import app.util.ProcessUtil

/**
 * 激活上报接口，用于IP-Space用户激活上报数据
 */
fun activateReport() {
    // Outside the main process the activation report is dropped, not forwarded.
    if(!ProcessUtil.isMainProcess()) {
        Logger3.instance.i("ClientOpenApiHelper","activateReport 失败 非主进程")
        return
    }
    val context = ContextUtil.getApplication()
    val oaid = OAIDUtil.getOAID(context)
    val channel = ContextUtil.initializer.getChannel()
    // Gives up with only a log line when no OAID is available; nothing here retries.
    if (oaid.isNullOrEmpty()) {
        Logger3.instance.i("ClientOpenApiHelper", "activateReport 失败 oaid为空")
        return
    }
    val data = hashMapOf("channelID" to channel.toString(), "oaid" to oaid)
    ContextUtil.initializer.scope.launch {
        try {
            val result =  ContextUtil.initializer.httpApi.promotionActive(data)
            Logger3.instance.i("ClientOpenApiHelper", "activateReport, data=$data, result=$result")
        } catch (e: Exception) {
            Logger3.instance.e("ClientOpenApiHelper", "activateReport 错误, ${e.message}")
        }
    }
}

/**
 * 上报设备绑定帐号数据
 */
fun ascribeDeviceBind(promotionChannel: Int) {
    if(!ProcessUtil.isMainProcess()) {
        // Other processes pass the channel as a string to requestAsync and return without doing
        // any work themselves.
        ContextUtil.initializer.getIpcClient().requestAsync(
            2,
            29,
            promotionChannel.toString()
        )
        return
    }
    // Reads accountID from the stored server-info JSON. A missing, empty or unparsable value, or a
    // missing key, all become -1; for example, "{}" gives -1.
    val accountId = kotlin.runCatching {
        SpUtils.getServerInfo()?.takeIf { it.isNotEmpty() }?.let {
            JSONObject(it).optLong("accountID", -1)
        } ?: -1L
    }.getOrElse { -1L }

    if (accountId < 0) {
        Logger3.instance.i("ClientOpenApiHelper", "ascribeDeviceBind 失败 无账号ID")
        return
    }

    val adDeviceId = SpUtils.getAdDeviceId()
    Logger3.instance.i("ClientOpenApiHelper", "ascribeDeviceBind accountId = $accountId adDeviceId = $adDeviceId " +
            "promotionChannel = $promotionChannel")
    if (adDeviceId.isNullOrEmpty()) {
        Logger3.instance.i("ClientOpenApiHelper", "ascribeDeviceBind 失败 广告DeviceId为空")
        return
    }

    val curChannel = SpUtils.getPromotionChannel()

    // Sends only positive channels or -1, and only when they differ from the stored channel. For
    // example, with 3 stored, an incoming 3 is skipped, 0 or -2 is skipped, and -1 is sent.
    if((promotionChannel > 0 || promotionChannel == -1) && curChannel != promotionChannel) {
        // promotionChannel is not part of the request body. It only decides whether the request is
        // sent and what is stored after success.
        val data = hashMapOf("deviceId" to adDeviceId, "accountId" to accountId.toString())
        ContextUtil.initializer.scope.launch {
            try {
                val result =  ContextUtil.initializer.httpApi.ascribeDeviceBind(data)
                Logger3.instance.i("ClientOpenApiHelper", "ascribeDeviceBind, data=$data, result=$result")
                if(result) {
                    // The channel is stored only on a true result. A false or thrown call keeps
                    // the old channel, so the next call with the same channel tries again.
                    SpUtils.setPromotionChannel(promotionChannel)
                }
            } catch (e: Exception) {
                Logger3.instance.e("ClientOpenApiHelper", "ascribeDeviceBind 错误, ${e.message}")
            }
        }
    }else{
        Logger3.instance.i("ClientOpenApiHelper", "ascribeDeviceBind 失败 推广渠道无效或者与存储的推广渠道相同")
    }
}
