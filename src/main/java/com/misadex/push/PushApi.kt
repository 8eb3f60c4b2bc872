/*
 * Picks one vendor push provider (Mi, Huawei, Honor or Vivo), registers it, and routes later push
 * calls through it. Registration runs as a coroutine on the IO dispatcher: it fills the provider
 * map, asks each provider whether it supports the device, and registers one. It then stores that
 * provider and the caller's receiver in shared fields. Enable, disable, registration id and
 * platform name all go through the stored provider. The registration id and platform name are also
 * cached with SpUtils, so they can still be read when no provider is set.
 */
package com.misadex.push

import android.content.Context
import logging.Logs
import common.ModuleApi
import com.misadex.push.logic.exception.PushException
import com.misadex.push.logic.honorpush.HonorPushProvider
import com.misadex.push.logic.huaweipush.HWPushProvider
import com.misadex.push.logic.mipush.MiPushProvider
import com.misadex.push.logic.vivopush.VivoPushProvider
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.api.push.bean.PushPlatformType
import com.wx.desktop.common.util.SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import push.PushReceiver
import push.PushService
import pushbean.PushPlatformInfo
import app.push.PushProvider
import app.util.isNotNullOrBlank

private const val TAG = "PushProvider"

internal class PushApi : CoroutineScope by CoroutineScope(Dispatchers.IO), ModuleApi, PushService {

    /**
     * Keyed by each platform type's string value. mutableMapOf keeps insertion order, so the
     * selection loops visit entries in the order addPlatformProvider was called: MI, HUAWEI,
     * HONOR, VIVO.
     */
    private val providers = mutableMapOf<String, PushProvider>()
    private val registerMutex = Mutex()
    /**
     * Stays null until a register call succeeds, and unRegister sets it back to null. While it is
     * null, enablePush and disablePush do nothing and getRegisterId falls back to the cache.
     */
    private var provider: PushProvider? = null
    private var pushReceiver: PushReceiver? = null

    override fun getPushReceiver(): PushReceiver? {
        return pushReceiver
    }


    /**
     * Each platform keeps the first instance it was given, so calling registration more than once
     * does not replace providers already in the map.
     */
    private fun putProviderIfAbsent(platformType: String, provider: PushProvider) {
        if (providers.containsKey(platformType)) {
            return
        }
        providers[platformType] = provider
    }

    /**
     * 注册推送，并使用回调监听
     */
    fun registerWithReceiver(context: Context, pushReceiver: PushReceiver) {
        // This is a quick check before launching. The same check is repeated under the mutex,
        // because two calls can both pass this check before either one sets provider.
        if (provider != null) {
            return
        }
        launch {
            registerMutex.withLock {
            if (provider != null) {
                return@launch
            }
            this@PushApi.pushReceiver = pushReceiver
            addPlatformProvider(PushPlatformType.MI)
            addPlatformProvider(PushPlatformType.HUAWEI)
            addPlatformProvider(PushPlatformType.HONOR)
            addPlatformProvider(PushPlatformType.VIVO)
            var providerOfSupport: PushProvider? = null
            // Every supporting provider overwrites the previous choice, so the last supporting one
            // in map order wins. For example, if both MI and VIVO report support, VIVO is
            // registered.
            for (key in providers.keys) {
                val provider = providers[key]
                if (provider != null && provider.isSupport(context)) {
                    providerOfSupport = provider
                }
            }
            if (providerOfSupport == null) {
                Logs.logger.w(TAG, "no Support PushPlatform")
                return@launch
            }
            // provider is set only after register returns without throwing. If register fails,
            // provider stays null and a later call can try again.
            try {
                providerOfSupport.register(context)
                provider = providerOfSupport
                Logs.logger.i(TAG, provider!!.getPlatformName() + " push register")
            } catch (e: Exception) {
                Logs.logger.e(TAG, "register error, " + e.message)
            }
            }
        }
    }

    /**
     * Any platform type not listed in the when branches adds nothing to the map.
     */
    private fun addPlatformProvider(type: PushPlatformType) {
        when (type) {
            PushPlatformType.MI -> putProviderIfAbsent(
                PushPlatformType.MI.getValue(), MiPushProvider()
            )

            PushPlatformType.HUAWEI -> putProviderIfAbsent(
                PushPlatformType.HUAWEI.getValue(), HWPushProvider()
            )

            PushPlatformType.VIVO -> putProviderIfAbsent(
                PushPlatformType.VIVO.getValue(), VivoPushProvider()
            )

            PushPlatformType.HONOR -> putProviderIfAbsent(
                PushPlatformType.HONOR.getValue(), HonorPushProvider()
            )

            else -> {

            }
        }
    }

    /**
     * 注册推送，优先注册默认类型之外支持的平台，若没有支持的平台，则注册默认类型。
     */
    fun registerWithDefaultType(
        pushReceiver: PushReceiver,
        defaultPushPlatformType: PushPlatformType,
        context: Context
    ) {
        // Unlike registerWithReceiver, this path does not take registerMutex and does not check
        // whether provider is already set.
        launch {
            this@PushApi.pushReceiver = pushReceiver
            //当前支持的推送Provider，然后进行注册，获取regId。
            addPlatformProvider(PushPlatformType.MI)
            addPlatformProvider(PushPlatformType.HUAWEI)
            addPlatformProvider(PushPlatformType.HONOR)
            addPlatformProvider(PushPlatformType.VIVO)
            var providerOfSupport: PushProvider? = null
            // The default platform is skipped here, so any other supporting platform is chosen
            // first. As in registerWithReceiver, the last supporting one in map order wins.
            for (key in providers.keys) {
                if (key != defaultPushPlatformType.getValue()) {
                    val provider = providers[key]
                    if (provider != null && provider.isSupport(context)) {
                        providerOfSupport = provider
                    }
                }
            }
            val defaultPushProvider = providers[defaultPushPlatformType.getValue()]
            // The default provider is used whenever it is in the map, without asking whether it
            // supports the device. A default type that has no map entry leaves nothing to
            // register.
            if (providerOfSupport == null && defaultPushProvider == null) {
                Logs.logger.w(TAG, "no Support PushPlatform")
                return@launch
            }
            try {
                if (providerOfSupport != null) {
                    providerOfSupport.register(context)
                    provider = providerOfSupport
                } else {
                    defaultPushProvider!!.register(context)
                    provider = defaultPushProvider
                }
                Logs.logger.i(TAG, provider!!.getPlatformName() + " push register")
            } catch (e: Exception) {
                Logs.logger.e(TAG, "register error, " + e.message)
            }
        }
    }

    /**
     * Returns true even when no provider is set. Only a PushException is turned into false; any
     * other exception reaches the caller.
     */
    override suspend fun enablePush(context: Context): Boolean {
        try {
            provider?.enablePush(context)
            return true
        } catch (e: PushException) {
            Logs.logger.e(TAG, e.message)
            return false
        }
    }

    override suspend fun disablePush(context: Context): Boolean {
        try {
            provider?.disablePush(context)
            return true
        } catch (e: PushException) {
            Logs.logger.e(TAG, e.message)
            return false
        }
    }

    /**
     * 反注册推送，并清除当前的推送平台和回调
     */
    fun unRegister(context: Context) {
        // Runs asynchronously, so provider and pushReceiver may still be set for a moment after
        // this method returns.
        launch {
            provider?.unRegister(context)
            provider = null
            pushReceiver = null
        }
    }


    override fun getRegisterId(context: Context): String? {
        var regId: String?
        val startTime = System.currentTimeMillis()
        var elapsedTime: Long
        // A cached, non-empty id is returned without asking the provider.
        regId = SpUtils.getPushRegId()
        if (regId.isEmpty()) {
            //获取推送注册设备标识，当无缓存数据时，获取新的regId。
            regId = runBlocking {
                // runBlocking blocks the calling thread until the provider's suspend call
                // finishes. The result is null when no provider is set, and only a non-null id is
                // written to the cache.
                provider?.let {
                    val newRegId = it.getRegisterId(context)
                    if (newRegId != null) {
                        SpUtils.setPushRegId(newRegId)
                    }
                    newRegId
                }
            }
        }
        elapsedTime = System.currentTimeMillis() - startTime
        Logs.logger.d(TAG, "getRegisterId regId = $regId elapsedTime = $elapsedTime")
        return regId
    }

    /**
     * The receiver given here only logs, except on success. On success it applies the stored
     * enabled flag and caches the new registration id and platform name.
     */
    override fun register(context: Context) {
        registerWithReceiver(context, object : PushReceiver {

            override fun onMessageReceived(message: PushMessage) {
            }

            override fun onNotificationClicked(message: PushMessage) {
            }

            override fun onNotificationArrived(message: PushMessage) {
            }

            override fun onReceiverError(errorMessage: String?) {
                Logs.logger.w(TAG, "onReceiverError errorMessage = $errorMessage")
            }

            override fun onRegisterFail(errorMessage: String?) {
                Logs.logger.i(TAG, "onRegisterFail errorMessage = $errorMessage")
            }

            override fun onRegisterSucceed(platform: PushPlatformInfo) {
                Logs.logger.i(
                    TAG,
                    "onRegisterSucceed platformName = ${platform.platformName}  regId = ${platform.regId}"
                )
                enableOrDisablePushBySp(context)
                SpUtils.setPushRegId(platform.regId)
                SpUtils.setPushPlatformName(platform.platformName)
            }
        })
    }

    private fun enableOrDisablePushBySp(context: Context) {
        // enablePush and disablePush are suspend functions, so they are called inside a launched
        // coroutine rather than on the callback's thread.
        launch {
            val pushEnableStatus: Boolean = SpUtils.getPushEnabledStatus()
            Logs.logger.i(TAG, "enableOrDisablePushBySp pushEnableStatus = $pushEnableStatus")
            if (pushEnableStatus) {
                enablePush(context)
            } else {
                disablePush(context)
            }
        }
    }

    override fun getPlatformName(): String? {
        val name = provider?.getPlatformName()
        // When the live provider gives a non-blank name, that name is also written to the cache.
        // Otherwise the cached name is returned, which can be a name from an earlier registration.
        return if (name.isNotNullOrBlank()) {
            SpUtils.setPushPlatformName(name!!)
            name
        } else {
            SpUtils.getPushPlatformName()
        }
    }

}
