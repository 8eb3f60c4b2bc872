package com.misadex.push.logic.honorpush

import android.content.Context
import android.os.Build
import app.push.PushClient2
import pushbean.PushPlatformInfo
import pushservice.PushService
import com.misadex.push.logic.exception.PushException
import com.wx.desktop.api.push.bean.PushPlatformType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger3
import z5.a_2
import z5.b_2
import java.util.Locale
import kotlin.coroutines.resumeWithException

class HonorPushProvider: PushClient2() {

    override val platformName: String
        get() = PushPlatformType.HONOR.value

    private var registered = false

    private var registerId: String? = null

    override suspend fun isSupport(context: Context): Boolean {
        // The manufacturer check runs first, so non-Honor devices never call into the SDK.
        if (Build.MANUFACTURER.lowercase(Locale.getDefault()) != "honor") {
            return false
        }
        val honorPushSdk = b_2.c()
        return honorPushSdk.a(context)
    }

    override suspend fun register(context: Context) {
        val honorPushSdk = b_2.c()
        honorPushSdk.e(context, false)
        // registered must be set before getRegisterId, which returns null while it is false.
        registered = true
        val regId = getRegisterId(context)
        val receiver = PushService.getInstance().receiver
        // A null or empty ID is reported as an error, and onRegistered is not called.
        if (regId.isNullOrEmpty()) {
            receiver?.reportError("register Push RegId is empty")
        } else {
            receiver?.onRegistered(
                PushPlatformInfo(
                    platform = PushPlatformType.HONOR.value,
                    registerId = regId
                )
            )
        }
    }

    /**
     * State is cleared only in onSuccess, which may run after this returns. On failure registered
     * stays true and the old ID stays cached.
     */
    override suspend fun unRegister(context: Context) {
        try {
            val honorPushSdk = b_2.c()
            honorPushSdk.b(object : a_2<Void> {
                override fun onSuccess(result: Void?) {
                    registered = false
                    registerId = null
                }

                override fun a(errorCode: Int, errorString: String) {
                    Logger3.w("HonorPushProvider", "HonorPush deletePushToken error code = $errorCode errorString = $errorString")
                }
            })
        } catch (e: Exception) {
            Logger3.e("HonorPushProvider", "delete token failed, ${e.message}")
        }
    }

    override suspend fun getRegisterId(context: Context): String? {
        // Before register, or after a successful unRegister, this returns null without calling the
        // SDK.
        if (!registered) {
            return null
        }

        // A cached non-empty ID is returned as is; a null or empty one triggers a new request.
        if (registerId.isNullOrEmpty()) {
            // 设置4秒超时
            return withTimeoutOrNull(4000) {
                val deferred = CompletableDeferred<String?>()
                try {
                    b_2.c().d(object : a_2<String> {
                        override fun a(errorCode: Int, errorString: String) {
                            Logger3.w("HonorPushProvider", "HonorPush getRegId error code = $errorCode errorString = $errorString")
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
        // Suspends until TurnOnCallback resumes. A synchronous throw resumes with PushException
        // instead.
        suspendCancellableCoroutine { continuation ->
            try {
                b_2.c().g(
                    TurnOnCallback(continuation)
                )
            } catch (e: Exception) {
                continuation.resumeWithException(PushException("HonorPush turnOnNotificationCenter error  = ${e.message}"))
            }
        }
    }

    override suspend fun disablePush(context: Context) {
        // Same pattern as enablePush, using TurnOffCallback.
        suspendCancellableCoroutine { continuation ->
            try {
                b_2.c().f(
                    TurnOffCallback(continuation)
                )
            } catch (e: Exception) {
                continuation.resumeWithException(PushException("HonorPush turnOffNotificationCenter error  = ${e.message}"))
            }
        }
    }
}
