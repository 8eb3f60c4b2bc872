/*
 * Pulls the referer from the intent that opened the app after a push notification.
 * getRefererByPushData calls parsePushDataToJsonString, which asks PushService for the active
 * platform name and reads that vendor's payload as JSON. Mi reads it from a MiPushMessage extra,
 * vivo, Huawei and Honor read it from the intent's extras bundle, and any other platform yields
 * null. The JSON's "referer" field is returned when present. Otherwise buildEnterIdJson builds a
 * small JSON from its "source" field.
 */
package com.wx.desktop.common.util

import android.content.Intent
import android.os.Build
import com.wx.desktop.api.push.bean.PushPlatformType
import com.xiaomi.mipush.sdk.MiPushMessage
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import push.PushService
import app.util.GsonUtil

object PushDataUtil {
    /**
     * Returns null for a missing or empty payload, for JSON that fails to parse (the error is only
     * logged), and when both "referer" and "source" are absent or empty.
     */
    @JvmStatic fun getRefererByPushData(intent: Intent?): String? {
        val jsonPushData = parsePushDataToJsonString(intent)
        if (!jsonPushData.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(jsonPushData)
                val referer = jsonObject.optString("referer")
                if (referer.isEmpty()) {
                    return buildEnterIdJson(jsonObject)
                }
                return referer
            } catch (e: Exception) {
                Logger.w("PushDataUtil", "getRefererByPushData error, ${e.message}")
            }
            return null
        } else {
            return null
        }
    }

    private fun getPushDataFromBundle(intent: Intent): String? {
        val data = intent.extras
        if (data != null) {
            return GsonUtil.bundleToJson(data)
        }
        return null
    }

    private fun getPushDataFromMiMessage(intent: Intent): String? {
        val message: MiPushMessage?
        message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("key_message", MiPushMessage::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("key_message") as MiPushMessage?
        }
        val extra = message?.extra
        if (extra != null) {
            // When serialization fails the result is an empty string, which getRefererByPushData
            // treats the same as no payload.
            return GsonUtil.toJsonOrDefault(extra, "")
        }
        return null
    }

    /**
     * 将原始的推送数据解析成JSON字符串
     */
    fun parsePushDataToJsonString(intent: Intent?): String? {
        var jsonPushData: String? = null
        if (intent != null) {
            val pushPlatformType = PushService.get().getPlatformName()
            if (pushPlatformType == PushPlatformType.MI.value) {
                jsonPushData = getPushDataFromMiMessage(intent)
            } else if (pushPlatformType == PushPlatformType.VIVO.value
                || pushPlatformType == PushPlatformType.HUAWEI.value
                || pushPlatformType == PushPlatformType.HONOR.value) {
                jsonPushData = getPushDataFromBundle(intent)
            }
        }
        Logger.i("PushDataUtil", "parsePushDataToJsonString jsonPushData = $jsonPushData ")
        return jsonPushData
    }

    /**
     * 根据source构建带enterId的Json数据
     */
    fun buildEnterIdJson(json: JSONObject): String? {
        // optString yields an empty string when "source" is missing, so that case also returns
        // null.
        val source = json.optString("source")
        if (source.isEmpty()) {
            //没有source时不构建数据
            return null
        }
        var referJsonString: String? = null
        try {
            val jsonObject = JSONObject()
            // For source "banner" the result is {"enterId":"1","source":"banner"}, and null only
            // if building the JSON throws.
            jsonObject.put("enterId", "1")
            jsonObject.put("source", source)
            referJsonString = jsonObject.toString()
        } catch (_: JSONException) {
        }

        return referJsonString
    }
}
