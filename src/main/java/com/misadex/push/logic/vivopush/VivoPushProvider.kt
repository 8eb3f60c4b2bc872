/*
 * Adapts the vivo PushClient to the app's PushProvider contract, turning its listener callbacks
 * into suspend calls. register runs the required order: manifest check, client initialization,
 * enablePush, then getRegisterId, and reports success or failure to the receiver held by
 * PushService. The fields pushEnabled and regId are written from SDK callbacks and read by the
 * suspend methods, so getRegisterId yields null until enablePush has succeeded.
 */
package com.misadex.push.logic.vivopush

import android.content.Context
import android.os.Build
import com.misadex.push.logic.exception.PushException
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import com.wx.desktop.api.push.bean.PushPlatformType
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging.Logger
import app.push.PushProvider
import push.PushService
import pushbean.PushPlatformInfo

/**
 * Vivo推送提供者实现类
 * 封装VivoPushClient的操作
 */
class VivoPushProvider : PushProvider() {
    /**
     * Set only when a turnOn or turnOff callback reports status 0; it gates getRegisterId and lets
     * enablePush and disablePush return without calling the SDK.
     */
    private var pushEnabled = false
    /**
     * Filled by RegIdQueryListener on success and returned directly by later getRegisterId calls.
     */
    private var regId: String? = null
    override suspend fun isSupport(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.getDefault())
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())

        return when {
            (manufacturer == "vivo" || (brand.contains("vivo") || brand.contains("iqoo") )) -> {
                PushClient.getInstance(context).isSupport
            }
            else -> false
        }
    }

    override suspend fun register(context: Context) {
        try {
            // checkManifest has already reported onRegisterFail, so returning here avoids a second
            // failure callback.
            if (!checkManifest(context)) {
                return
            }
            // 使用PushConfig进行统一配置
            @Suppress("DEPRECATION")
            val config = PushConfig.Builder()
                .agreePrivacyStatement(true) // 配置隐私声明是否同意
                .build()

            // 使用配置初始化
            val pushClient = PushClient.getInstance(context)
            pushClient.initialize(config)

            // 开启推送
            enablePush(context)

            // 获取RegisterId
            val registerId = getRegisterId(context)
            // Null here means the query failed, timed out after four seconds, or push was not
            // enabled.
            if (registerId.isNullOrEmpty()) {
                PushService.get().getPushReceiver()?.onRegisterFail("register enable Push RegId is empty")
                return
            }
            PushService.get().getPushReceiver()?.onRegisterSucceed(
                PushPlatformInfo(
                    platformName = PushPlatformType.VIVO.value,
                    regId = registerId
                )
            )
        } catch (e: Exception) {
            PushService.get().getPushReceiver()?.onRegisterFail(e.message)
        }
    }

    private fun checkManifest(context: Context): Boolean {
        try {
            PushClient.getInstance(context).checkManifest()
        } catch (e: VivoPushException) {
            Logger.e("VivoPushProvider", e.message)
            PushService.get().getPushReceiver()?.onRegisterFail(e.message)
            return false
        }
        return true
    }

    override suspend fun getRegisterId(context: Context): String? {
        if (pushEnabled.not()) {
            return null
        }
        val current = regId
        if (current.isNullOrEmpty().not()) {
            return current
        }
        // If the SDK never answers within 4000 ms, the await is cancelled and null is returned;
        // nothing is cached in that case.
        return withTimeoutOrNull(4_000L) {
            val deferred = CompletableDeferred<String?>()
            PushClient.getInstance(context).getRegId(RegIdQueryListener(this@VivoPushProvider, deferred))
            deferred.await()
        }
    }

    override fun getPlatformName(): String = PushPlatformType.VIVO.value

    /**
     * Unlike disablePush, this leaves pushEnabled and regId unchanged and only logs a nonzero
     * status instead of throwing.
     */
    override suspend fun unRegister(context: Context) {
        // 关闭推送服务
        PushClient.getInstance(context).turnOffPush { state ->
            if (state != 0) {
                Logger.w("VivoPushProvider", "vivoPush unRegister error code = $state")
            }
        }
    }

    @Throws(PushException::class)
    override suspend fun enablePush(context: Context) {
        // Suspends until the SDK listener fires: status 0 marks push enabled and resumes normally,
        // and any other status resumes with a PushException carrying the code.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Unit> ->
            if (pushEnabled) {
                continuation.resume(Unit)
                return@suspendCancellableCoroutine
            }
            PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
                override fun onStateChanged(status: Int) {
                    if (status == 0) {
                        pushEnabled = true
                        continuation.resume(Unit)
                    } else {
                        continuation.resumeWithException(PushException("vivoPush enablePush error code = $status"))
                    }
                }
            })
        }
    }

    @Throws(PushException::class)
    override suspend fun disablePush(context: Context) {
        // Mirrors enablePush: skips the SDK when push is already off, and clears pushEnabled only
        // on status 0.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Unit> ->
            if (pushEnabled.not()) {
                continuation.resume(Unit)
                return@suspendCancellableCoroutine
            }
            PushClient.getInstance(context).turnOffPush(object : IPushActionListener {
                override fun onStateChanged(status: Int) {
                    if (status == 0) {
                        pushEnabled = false
                        continuation.resume(Unit)
                    } else {
                        continuation.resumeWithException(PushException("vivoPush disablePush error code = $status"))
                    }
                }
            })
        }
    }

    /**
     * Completes the deferred on either outcome, so a failure returns null to getRegisterId at once
     * rather than after the timeout.
     */
    private class RegIdQueryListener(
        private val provider: VivoPushProvider,
        private val deferred: CompletableDeferred<String?>
    ) : IPushQueryActionListener {
        override fun onSuccess(regId: String) {
            provider.regId = regId
            deferred.complete(regId)
        }

        override fun onFail(errorCode: Int) {
            Logger.w("VivoPushProvider", "vivoPush getRegId error code = $errorCode")
            deferred.complete(null)
        }
    }
}
