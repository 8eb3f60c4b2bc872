/*
 * Adapts a third-party ad SDK to the VideoAdService interface and initialises the SDK the first
 * time any ad entry point needs it. Each entry point runs a coroutine on a main-thread scope. That
 * coroutine first awaits ensureSdkInitialized and only then touches one of four lazily created
 * managers, three of which share one AdTracker. Initialisation is guarded by the instance lock:
 * the first caller starts the SDK, later callers park their continuations, and InitCallback2 plus
 * finishInit resume them all with the same result. release() works on its own, copying remote ad
 * switches from a stored heartbeat response into preferences and manager companions.
 */
package com.misadex.ipspace.ad.mengbao.model

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout

import ad.load.AdLoadState
import ad.load.VideoAdService

import app.util.ProcessUtil

import com.google.gson.Gson
import com.lorvevia.union.ad.sdk.LorveviaAdConfig
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaInitCallback
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig
import com.wx.desktop.common.util.CommonParam
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.util.ContextUtil

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger3

private const val TAG = "MengbaoAdApi"

class MengbaoAdApi(private val context: Context) : VideoAdService {
    /**
     * Becomes true only in InitCallback2.onSuccess; once true, ensureSdkInitialized resumes
     * callers at once. A failed init leaves it false, so the next entry point tries again.
     */
    private var sdkInitialized = false
    /**
     * One tracker is handed to the reward, interstitial and splash managers so they see shared ad
     * state; the stream manager is built without it.
     */
    private val adSharedState = AdTracker()

    private val rewardVideoAdManager: RewardVideoAdManager by lazy {
        // Requires the constructor context to be an Application; any other Context throws
        // ClassCastException on first access, which happens in a log line after init.
        RewardVideoAdManager(context as Application, adSharedState)
    }
    private val interstitialAdManager: InterstitialAdManager by lazy {
        InterstitialAdManager(adSharedState)
    }
    private val splashAdManager: SplashAdManager by lazy {
        SplashAdManager(adSharedState)
    }
    private val streamAdManager: StreamAdManager by lazy {
        StreamAdManager()
    }

    /**
     * MainScope runs every launched body on the main dispatcher, so the manager calls below happen
     * on the main thread.
     */
    private val scope = MainScope()

    private val jobs = mutableListOf<Job>()

    /**
     * Guarded by the instance lock together with initWaiters; true from the moment one caller
     * starts the SDK until finishInit runs.
     */
    private var initInProgress = false
    /**
     * Holds callers that arrive while init is running; finishInit resumes each with the init
     * result and empties the list.
     */
    private val initWaiters = mutableListOf<Continuation<Boolean>>()

    override fun init(app: Application, isDebug: Boolean, appName: String) {
        // Fire-and-forget: the result is only logged. Unlike the other entry points it passes the
        // caller's isDebug and appName, but these take effect only if this call is the one that
        // starts init.
        scope.launch {
            val initAdSdkResult = ensureSdkInitialized(
                application = app,
                isDebug = isDebug,
                appName = appName,
                caller = "initAdSdks"
            )

            Logger3.i(TAG, "initAdSdks: initAdSdkResult = $initAdSdkResult")
        }
    }

    override suspend fun loadFeedAd(
        type: Int,
        activity: Activity,
        adContainer: ViewGroup,
        source: String
    ): MutableStateFlow<AdLoadState> {
        // async followed by await suspends the caller until init and showSplashAd finish, then
        // returns the state flow the splash manager produced. The job belongs to the class scope,
        // not to the caller.
        val job = scope.async {
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "showSplashAd"
            )
            Logger3.i(TAG, "showSplashAd splashAdManager = $splashAdManager")
            splashAdManager.showSplashAd(type, activity, adContainer, source)
        }
        jobs.add(job)
        return job.await()
    }

    override suspend fun showFeedAd(position: Int, activity: Activity, container: FrameLayout) {
        // Returns without waiting; the stream ad is shown later from the launched job, after init
        // completes.
        val job = scope.launch {
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "showStreamAd"
            )

            Logger3.i(TAG, "showStreamAd streamAdManager = $streamAdManager")

            streamAdManager.showStreamAd(position, activity, container)
        }
        jobs.add(job)
    }

    override fun release() {
        val pingJson = SpUtils.getHeatBeatInfo()
        // With no stored heartbeat there is nothing to apply.
        if (pingJson.isEmpty()) return

        try {
            val pingResponse = Gson().fromJson(pingJson, PingResponse::class.java)
            pingResponse.let {
                // Only ad_global_open is read here. The value "1" stores true, any other value
                // stores false, and a missing key leaves the stored switch untouched; for example
                // {"ad_global_open":"0"} stores false.
                val globalSwitch = it.globalConfigs["ad_global_open"]

                globalSwitch?.let { switch ->
                    val isOpen = switch == "1"
                    SpUtils.setAdGlobalSwitch(isOpen)
                }

                // The full globalConfigs map is then handed unchanged to the interstitial and
                // splash manager companions.
                Logger3.i(TAG, "updatePingAdConfig ${it.globalConfigs}")
                // 插页
                InterstitialAdManager.applyRemoteConfig(it.globalConfigs)
                // 开屏
                SplashAdManager.updateGlobalConfigs(it.globalConfigs)
            }
        } catch (e: Exception) {
            // Any parsing or config error is logged and swallowed, so release does not throw from
            // this block.
            Logger3.e(TAG, "updatePingAdConfig error: ", e)
        }
    }

    override fun setUserId(adsId: String) {
        val job = scope.launch {
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "startLoadingVideoAdActivity"
            )

            Logger3.i(TAG, "startLoadingVideoAdActivity rewardVideoAdManager = $rewardVideoAdManager")

            // Opening the loading activity is pinned explicitly to the main dispatcher.
            withContext(Dispatchers.Main) {
                rewardVideoAdManager.openLoadingActivity(adsId)
            }
        }
        jobs.add(job)
    }

    override suspend fun preloadRewardAd(
        activity: Activity,
        adsId: String
    ): MutableStateFlow<AdLoadState> {
        // Uses the same await pattern as loadFeedAd: the caller gets the flow returned by
        // loadAndPlay once init has finished.
        val job = scope.async {
            
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "showRewardVideoAd"
            )

            Logger3.i(TAG, "showRewardVideoAd rewardVideoAdManager = $rewardVideoAdManager")

            rewardVideoAdManager.loadAndPlay(activity, adsId)
        }
        jobs.add(job)
        return job.await()
    }

    override suspend fun showRewardAd(
        activity: Activity,
        scene: String,
        adTimeOutMillisecond: Long,
        adCacheSecond: Long
    ) {
        // The launched work pre-requests an interstitial ad for the scene, passing the timeout and
        // cache lifetime through; the caller does not wait for it.
        val job = scope.launch {
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "preRequestInterstitialAd"
            )

            Logger3.i(TAG, "preRequestInterstitialAd interstitialAdManager = $interstitialAdManager")

            interstitialAdManager.preRequestAd(activity, scene, adTimeOutMillisecond, adCacheSecond)
        }
        jobs.add(job)
    }

    override suspend fun showInterstitialAd(
        activity: Activity,
        scene: String,
        adId: String,
        adTimeOutMillisecond: Long
    ) {
        // The caller returns immediately; the interstitial is shown from the launched job after
        // init resolves.
        val job = scope.launch {
            ensureSdkInitialized(
                application = ContextUtil.getContext(),
                isDebug = false,
                appName = "次元互动壁纸",
                caller = "showInterstitialAd"
            )

            Logger3.i(TAG, "showInterstitialAd interstitialAdManager = $interstitialAdManager")

            interstitialAdManager.showAd(activity, scene, adId, adTimeOutMillisecond)
        }
        jobs.add(job)
    }

    /**
     * Bridges the SDK's init callback to coroutines. It resumes the continuation of the caller
     * that started init, then lets the api resume every queued waiter with the same result.
     */
    private class InitCallback2(
        private val continuation: Continuation<Boolean>,
        private val api: MengbaoAdApi
    ) : LorveviaInitCallback {
        override fun onSuccess(deviceId: String) {
            Logger3.i(TAG, "mengbao ad init success: deviceId = $deviceId")
            SpUtils.setAdDeviceId(deviceId)

            // Set before anyone is resumed, so resumed code and any later caller take the fast
            // path in ensureSdkInitialized.
            api.sdkInitialized = true

            continuation.resume(true)
            api.finishInit(true)
        }

        override fun onFail(deviceId: String, code: Int, message: String) {
            Logger3.e(TAG, "mengbao ad init fail: $deviceId, $code, $message")
            // The device id is stored even on failure. sdkInitialized stays false and finishInit
            // resets initInProgress, so the next entry point starts a fresh init.
            SpUtils.setAdDeviceId(deviceId)
            continuation.resume(false)
            api.finishInit(false)
        }
    }

    /**
     * Privacy answers given to the SDK: phone-state and Android id use are refused when
     * Build.BRAND equals the compared string ignoring case. No IMEI is ever supplied, and the
     * reported Android id is machineId from CommonParam.
     */
    private class PrivacyConfig : LorveviaPrivacyConfig() {
        override fun isCanUsePhoneState(): Boolean = !"vivo".equals(Build.BRAND, ignoreCase = true)

        override fun getImei(): Nothing? = null

        override fun isCanUseAndroidId(): Boolean = !"vivo".equals(Build.BRAND, ignoreCase = true)

        override fun getAndroidId(): String = CommonParam.getInstance().machineId
    }

    // Resumes once the SDK reports its init result; the callback receives the continuation.
    private suspend fun ensureSdkInitialized(
        application: Application,
        isDebug: Boolean,
        appName: String,
        caller: String
    ): Boolean = suspendCoroutine { continuation ->
        if (sdkInitialized) {
            // Fast path without the lock once init has succeeded.
            continuation.resume(true)
        } else {
            // The flag is rechecked under the lock because another caller may have finished
            // initialising between the first check and here. It only becomes true inside
            // InitCallback2.onSuccess, so callers arriving before that callback wait for the
            // init already in progress.
            synchronized(this) {
                if (sdkInitialized) {
                    Logger3.d(TAG, "萌宝广告sdk已经初始化.")
                    continuation.resume(true)
                } else if (initInProgress) {
                    // Parked until finishInit resumes it with the result of the running init.
                    // Example: if calls A, B and C arrive before the callback, A starts init and B
                    // and C queue here. onSuccess then resumes A with true, and finishInit resumes
                    // B and C with true.
                    initWaiters.add(continuation)
                } else {
                    Logger3.w(TAG, "$caller 未初始化AdSdks，尝试初始化")
                    // Set before calling the SDK so that concurrent callers queue instead of
                    // starting a second init.
                    initInProgress = true

                    try {
                        Logger3.d(TAG, "initAdSdks: ${ProcessUtil.getProcessName(application)}")
                        // The continuation is not resumed here; it is handed to InitCallback2,
                        // which resumes it when the SDK reports.
                        initLorveviaSdk(application, isDebug, appName, continuation)
                    } catch (e: Throwable) {
                        Logger3.e(TAG, "mengbao init sdk err " + e.message)
                        // If init throws synchronously, this caller and every queued waiter get
                        // false and initInProgress is reset, which allows a later retry.
                        continuation.resume(false)
                        finishInit(false)
                    }
                }
            }
        }
    }

    private fun finishInit(result: Boolean) {
        // Clears initInProgress and snapshots the waiters under the lock, then resumes them after
        // releasing it. A caller arriving afterwards either takes the success path or starts a new
        // init.
        val waiters = synchronized(this) {
            initInProgress = false
            initWaiters.toList().also { initWaiters.clear() }
        }
        waiters.forEach { it.resume(result) }
    }

    private fun initLorveviaSdk(
        application: Application,
        isDebug: Boolean,
        appName: String,
        continuation: Continuation<Boolean>
    ) {
        // Builds the SDK config from the fixed app ids plus the passed app name and debug flag.
        // The outcome is reported only through InitCallback2, which holds the starting caller's
        // continuation.
        LorveviaAdSDK.init(
            application,
            LorveviaAdConfig.Builder()
                .setAppId("YOUR_LORVEVIA_APP_ID") // 多推广AppId
                .setAppName(appName)
                .debug(isDebug) // debug模式
                .setCsjAppId("YOUR_CSJ_APP_ID") // CSJ AppId
                .setGdtAppId("YOUR_GDT_APP_ID") // GDT AppId
                .setKuaishouAppId("YOUR_KUAISHOU_APP_ID") // KuaiShou AppId
                .setBaiduAppId("YOUR_BAIDU_APP_ID") // BD AppId
                .setInitCallBack(
                    InitCallback2(
                        continuation,
                        this@MengbaoAdApi
                    )
                ) // sdk初始化结果回调
                .setPrivacyConfig(PrivacyConfig())
                .build()
        )
    }
}
