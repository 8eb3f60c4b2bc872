/*
 * Adapts the Honor push SDK to the shared PushProvider contract: support check, registration,
 * token lookup and deletion, and turning the notification center on or off. register must run
 * first, because it initialises the SDK and sets the registered flag that getRegisterId checks
 * before asking the SDK for a token. A fetched token is cached in registerId. The cache and the
 * flag are cleared only when token deletion succeeds. enablePush and disablePush suspend until
 * TurnOnCallback or TurnOffCallback resumes them, and SDK failures surface as PushException.
 */
package com.misadex.push.logic.honorpush

import android.content.Context
import android.os.Build
import app.push.PushProvider
import pushbean.PushPlatformInfo
import push.PushService
import com.misadex.push.logic.exception.PushException
import com.wx.desktop.api.push.bean.PushPlatformType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger3
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import java.util.Locale
import kotlin.coroutines.resumeWithException

class HonorPushProvider: PushProvider() {

    override fun getPlatformName(): String =
        PushPlatformType.HONOR.value

    /**
     * Set by register; reset only inside deletePushToken's success callback.
     */
    private var registered = false

    /**
     * Cached token, reused by getRegisterId until it is cleared.
     */
    private var registerId: String? = null

    override suspend fun isSupport(context: Context): Boolean {
        // The manufacturer check comes first: "HONOR" lowercases to "honor" and passes, while any
        // other brand returns false without touching the SDK.
        if (Build.MANUFACTURER.lowercase(Locale.getDefault()) != "honor") {
            return false
        }
        val honorPushSdk = HonorPushClient.getInstance()
        return honorPushSdk.checkSupportHonorPush(context)
    }

    override suspend fun register(context: Context) {
        val honorPushSdk = HonorPushClient.getInstance()
        honorPushSdk.init(context, false)
        // The flag must be set before getRegisterId, which otherwise returns null at once.
        registered = true
        val regId = getRegisterId(context)
        val receiver = PushService.get().getPushReceiver()
        // A null token (failure or timeout) and an empty one are both reported as a registration
        // failure.
        if (regId.isNullOrEmpty()) {
            receiver?.onRegisterFail("register Push RegId is empty")
        } else {
            receiver?.onRegisterSucceed(
                PushPlatformInfo(
                    platformName = PushPlatformType.HONOR.value,
                    regId = regId
                )
            )
        }
    }

    override suspend fun unRegister(context: Context) {
        try {
            val honorPushSdk = HonorPushClient.getInstance()
            // unRegister returns without waiting. On failure, registered stays true and the cached
            // token is kept.
            honorPushSdk.deletePushToken(object : HonorPushCallback<Void> {
                override fun onSuccess(result: Void?) {
                    registered = false
                    registerId = null
                }

                override fun onFailure(errorCode: Int, errorString: String) {
                    Logger3.w("HonorPushProvider", "HonorPush deletePushToken error code = $errorCode errorString = $errorString")
                }
            })
        } catch (e: Exception) {
            Logger3.e("HonorPushProvider", "delete token failed, ${e.message}")
        }
    }

    override suspend fun getRegisterId(context: Context): String? {
        if (!registered) {
            return null
        }

        // An empty cached token counts as missing and triggers a fresh fetch.
        if (registerId.isNullOrEmpty()) {
            // 设置4秒超时
            return withTimeoutOrNull(4000) {
                val deferred = CompletableDeferred<String?>()
                try {
                    HonorPushClient.getInstance().getPushToken(object : HonorPushCallback<String> {
                        override fun onFailure(errorCode: Int, errorString: String) {
                            Logger3.w("HonorPushProvider", "HonorPush getRegId error code = $errorCode errorString = $errorString")
                            // Completing with null lets await resume at once instead of waiting
                            // out the timeout.
                            deferred.complete(null)
                        }

                        override fun onSuccess(result: String?) {
                            // 保存获取到的 regId
                            registerId = result
                            deferred.complete(result)
                        }
                    })
                } catch (e: Exception) {
                    Logger3.e("HonorPushProvider", "HonorPush getRegId error = ${e.message}")
                    deferred.complete(null)
                }
                deferred.await()
            }
        } else {
            return registerId
        }
    }

    override suspend fun enablePush(context: Context) {
        // The coroutine stays suspended until TurnOnCallback resumes it; the catch covers
        // exceptions thrown synchronously by the SDK call.
        suspendCancellableCoroutine { continuation ->
            try {
                HonorPushClient.getInstance().turnOnNotificationCenter(
                    TurnOnCallback(continuation)
                )
            } catch (e: Exception) {
                continuation.resumeWithException(PushException("HonorPush turnOnNotificationCenter error  = ${e.message}"))
            }
        }
    }

    override suspend fun disablePush(context: Context) {
        // Mirrors enablePush, resumed by TurnOffCallback instead.
        suspendCancellableCoroutine { continuation ->
            try {
                HonorPushClient.getInstance().turnOffNotificationCenter(
                    TurnOffCallback(continuation)
                )
            } catch (e: Exception) {
                continuation.resumeWithException(PushException("HonorPush turnOffNotificationCenter error  = ${e.message}"))
            }
        }
    }
}
