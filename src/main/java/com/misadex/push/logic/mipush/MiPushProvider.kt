/*
 * Implements PushProvider on top of MiPushClient. isSupport checks the brand and manufacturer
 * strings. register installs MiPushLogger and then starts registration; its outcome reaches the
 * push receiver through MiPushMessageReceiver.onReceiveRegisterResult, not through this class.
 * getRegisterId caches the id from MiPushClient in regId for later calls.
 */
package com.misadex.push.logic.mipush

import android.content.Context
import android.os.Build
import logging.Logger3
import app.push.PushProvider
import com.wx.desktop.api.push.bean.PushPlatformType
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale

/**
 * 小米客户端
 */
class MiPushProvider : PushProvider() {

    /**
     * Written only by getRegisterId. unRegister leaves it unchanged.
     */
    private var regId: String? = null

    override suspend fun disablePush(context: Context) {
        MiPushClient.disablePush(context)
    }

    override suspend fun enablePush(context: Context) {
        MiPushClient.enablePush(context)
    }

    override fun getPlatformName(): String {
        return PushPlatformType.MI.value
    }

    override suspend fun getRegisterId(context: Context): String? {
        if (regId.isNullOrEmpty().not()) {
            return regId
        }
        return withTimeoutOrNull(timeMillis = 4000L) {
            try {
                // A null or empty result is stored but does not count as cached, so the next call
                // queries MiPushClient again.
                regId = MiPushClient.getRegId(context)
                regId
            } catch (e: Exception) {
                Logger3.e("MiPushProvider", "getRegisterId error : ${e.message}")
                null
            }
        }
    }

    override suspend fun isSupport(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.getDefault())
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        // Substring checks, so a brand such as "Xiaomi" or a manufacturer containing "redmi"
        // passes after lowercasing.
        return brand.contains("xiaomi") || manufacturer.contains("xiaomi") || manufacturer.contains("redmi")
    }

    override suspend fun register(context: Context) {
        // Installed before registerPush so that SDK logging during registration already goes
        // through Logger3.
        Logger.setLogger(context, MiPushLogger())
        MiPushClient.registerPush(context.applicationContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
    }

    override suspend fun unRegister(context: Context) {
        MiPushClient.unregisterPush(context.applicationContext)
    }
}
