/*
 * Manages interstitial ads: the AdPolicy companion stores remote config in preferences and decides
 * whether an ad may be shown or pre-requested, and the manager either pre-loads an ad into a cache
 * or loads and shows one live. When the live load fails, times out or returns an invalid ad, the
 * manager plays the cached ad instead. Each request returns a MutableStateFlow<AdLoadState> for
 * the caller to collect, and every state change goes through updateAdStatus on the main scope. In
 * each request a delay coroutine races the SDK load callback, and the callback decides who won by
 * comparing elapsed time with the timeout. The shared state is cacheAd, playingAd, the loading
 * dialog and the two timeout jobs, so a showAd can fall back to the cache only after an earlier
 * preRequestAd has filled it.
 */
package com.misadex.ipspace.ad.mengbao.model

import ad.load.AdLoadState
import android.app.Activity
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.misadex.ipspace.ad.mengbao.ui.LoadingAdDialogFragment
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaLoadManager
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener
import com.lorvevia.union.ad.sdk.interstitial.LorveviaInterstitialAd
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.util.ContextUtil
import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONObject
import runtime.AppRuntime
import user.data.UserDataStore
import app.util.ToastUtil

/**
 * eventHandler receives the request-result, view and click reports that the load, cache and
 * display paths produce.
 */
class InterstitialAdManager(private val eventHandler: AdTracker) {

    /**
     * Policy state lives only in PreferenceUtil. The cooldown length and last-show time are keyed
     * per account id, with 0 when no account is set. The switches and the cache expiry use global
     * keys.
     */
    companion object AdPolicy {
        private const val INTERSTITIAL_AD_SWITCH = "INTERSTITIAL_AD_SWITCH"

        private const val INTERSTITIAL_AD_GLOBAL_CD_CONFIG_SEC = "INTERSTITIAL_AD_GLOBAL_CD_CONFIG_SEC"

        private const val INTERSTITIAL_AD_VIP_SWITCH = "INTERSTITIAL_AD_VIP_SWITCH"

        private const val INTERSTITIAL_AD_PRE_REQUEST_SWITCH = "INTERSTITIAL_AD_PRE_REQUEST_SWITCH"
        private const val INTERSTITIAL_AD_LAST_SHOW_TIME_TS = "INTERSTITIAL_AD_LAST_SHOW_TIME_TS"
        private const val INTERSTITIAL_AD_PRE_REQUEST_CACHE_TIMEOUT_TIME =
            "INTERSTITIAL_AD_PRE_REQUEST_CACHE_TIMEOUT_TIME"

        private const val TAG = "Mengbao:InterstitialAdMgr"

        /**
         * All checks run before they are combined so that each one is logged. The result is true
         * only when the global switch and the interstitial switch are on, isDisabled is false, no
         * cooldown is running and the user is not member-exempt.
         */
        fun canShowAd(): Boolean {
            val isGlobalSwitch = SpUtils.isAdGlobalSwitch()
            val isDisabled = isDisabled()
            val isAdSwitchOn = isAdSwitchOn()
            val isGlobalCoolingDown = isGlobalCoolingDown()
            val isVipExempt = isVipExempt()
            Logger.d(
                TAG, "isAdAvailable: " +
                        "全局广告开关：$isGlobalSwitch" +
                        "${isDisabled}, " +
                        "插屏广告开关：$isAdSwitchOn, " +
                        "插屏广告CD中：${isGlobalCoolingDown}, " +
                        "会员免广告：$isVipExempt"
            )
            return isGlobalSwitch && !isDisabled && isAdSwitchOn && !isGlobalCoolingDown && !isVipExempt
        }

        /**
         * Only keys present in the map are written, so a missing key keeps whatever value was
         * stored earlier. Switch values count as on only when they are exactly "1"; any other
         * text, such as "true", stores false.
         */
        fun applyRemoteConfig(globalConfigs: MutableMap<String, String>) {

//            ad_screen_cold_time 广告全局冷却时间（秒）
//            ad_screen_pre_open  广告预请求开关
//            ad_screen_vip_open  会员是否开启 广告
//            ad_screen_is_open  广告开关
            val coldTime = globalConfigs["ad_screen_cold_time"]
            val isPreRequestOn = globalConfigs["ad_screen_pre_open"]
            val isVipOn = globalConfigs["ad_screen_vip_open"]
            val isAdOn = globalConfigs["ad_screen_is_open"]
            // An unparsable or non-positive value falls back to 120: "45" stores 45, while "0" and
            // "abc" store 120. The key uses the account active at the time of the call, so other
            // accounts keep their own value or the default.
            coldTime?.let {
                val accountId = AppRuntime.getInstance().getAccountId()
                PreferenceUtil.putLong(
                    INTERSTITIAL_AD_GLOBAL_CD_CONFIG_SEC + (accountId ?: 0L),
                    it.toLongOrNull()?.takeIf {
                        it > 0
                    } ?: 120L
                )
            }
            isPreRequestOn?.let {
                PreferenceUtil.putBoolean(
                    INTERSTITIAL_AD_PRE_REQUEST_SWITCH,
                    it == "1"
                )
            }
            isVipOn?.let {
                PreferenceUtil.putBoolean(
                    INTERSTITIAL_AD_VIP_SWITCH,
                    it=="1"
                )
            }
            isAdOn?.let {
                PreferenceUtil.putBoolean(
                    INTERSTITIAL_AD_SWITCH,
                    it=="1"
                )
            }
        }

        private fun isDisabled(): Boolean {
            return false
        }

        /**
         * Defaults to on when the config has never supplied ad_screen_is_open.
         */
        private fun isAdSwitchOn(): Boolean {
            val isAdSwitchOn = PreferenceUtil.getBoolean(
                INTERSTITIAL_AD_SWITCH,
                true
            )
            Logger.d(TAG, "插屏广告开关: $isAdSwitchOn")
            return isAdSwitchOn
        }

        /**
         * Defaults to off, so members are exempt from ads until the config turns this on.
         */
        private fun isVipAdSwitchOn(): Boolean {
            val isAdSwitchOn = PreferenceUtil.getBoolean(
                INTERSTITIAL_AD_VIP_SWITCH,
                false
            )
            Logger.d(TAG, "会员是否开启广告:${isAdSwitchOn}")
            return isAdSwitchOn
        }

        /**
         * All times are epoch seconds. For example, with lastShow 1000 and sec 120, now 1100 gives
         * 1100 < 1120, so the cooldown is running; at now 1120 it has ended. With no recorded show
         * (0), no cooldown applies.
         */
        private fun isGlobalCoolingDown(): Boolean {
            val accountId = AppRuntime.getInstance().getAccountId() ?: 0L
            val lastShowTimeTs = PreferenceUtil.getLong(
                INTERSTITIAL_AD_LAST_SHOW_TIME_TS + accountId,
                0L
            )

            val sec = PreferenceUtil.getLong(
                INTERSTITIAL_AD_GLOBAL_CD_CONFIG_SEC + accountId,
                120L
            )
            val curTs = System.currentTimeMillis() / 1000
            Logger.i(
                TAG, "isInterstitialAdNotGlobalCd() " +
                        "key = [${INTERSTITIAL_AD_LAST_SHOW_TIME_TS + accountId}], " +
                        "lastShow = $lastShowTimeTs" +
                        "${sec}, now=$curTs"
            )
            if (sec > 0 && lastShowTimeTs > 0) {
                if (curTs < lastShowTimeTs + sec) {
                    Logger.d(TAG, "插屏广告全局CD中....")
                    return true
                }
            }
            return false
        }

        /**
         * The member type is read from UserDataStore keyed by the account id string. A missing or
         * non-numeric value becomes 0, which counts as not a member. The user is exempt only when
         * they are a member and the member-ad switch is off.
         */
        private fun isVipExempt(): Boolean {

            val accountId = AppRuntime.getInstance().getAccountId() ?: 0L
            val memberType = UserDataStore(accountId.toString()).getData("MEMBER_TYPE").toIntOrNull() ?: 0

            Logger.d(TAG, "${memberType} ,accountId = ${accountId}")
            val isOk = if (memberType > 0 && !isVipAdSwitchOn()) true else false
            Logger.d(TAG, "是否满足会员免广告条件:$isOk")
            return isOk

        }

        /**
         * Defaults to off, so pre-requests happen only after the config sends "1".
         */
        private fun isPreRequestOn(): Boolean {
            val isCacheAdOn = PreferenceUtil.getBoolean(
                INTERSTITIAL_AD_PRE_REQUEST_SWITCH,
                false
            )
            Logger.d(TAG, "${isCacheAdOn}")
            return isCacheAdOn
        }

        /**
         * Uses the same gates as canShowAd but without the cooldown check and with the extra
         * pre-request switch, so the cache can be filled while a cooldown is still running.
         */
        fun canPreRequest(): Boolean {
            val isGlobalSwitch = SpUtils.isAdGlobalSwitch()
            val isDisabled = isDisabled()
            val isAdSwitchOn = isAdSwitchOn()
            val isVipExempt = isVipExempt()
            val isPreRequestOn = isPreRequestOn()
            Logger.d(
                TAG, "isAdAvailable: " +
                        "全局广告开关：$isGlobalSwitch" +
                        "${isDisabled}, " +
                        "插屏广告开关：$isAdSwitchOn, " +
                        "会员免广告：$isVipExempt, " +
                        "广告预请求开关：$isPreRequestOn"
            )
            return isGlobalSwitch && !isDisabled && isAdSwitchOn && !isVipExempt && isPreRequestOn
        }

        /**
         * Called from onAdShow, so the cooldown starts when the ad is actually displayed, not when
         * it is requested.
         */
        private fun saveLastShowTime() {
            val accountId = AppRuntime.getInstance().getAccountId()
            PreferenceUtil.putLong(
                INTERSTITIAL_AD_LAST_SHOW_TIME_TS + (accountId
                    ?: 0L), (System.currentTimeMillis() / 1000)
            )
        }

        /**
         * Stores an absolute expiry in seconds, for example now 1000 plus 1800 gives 2800. The key
         * is global, so a new pre-request from any account overwrites it.
         */
        private fun setCacheTimeout(cacheDurationSeconds: Long) {
            val cacheTime = (System.currentTimeMillis() / 1000) + cacheDurationSeconds
            PreferenceUtil.putLong(
                INTERSTITIAL_AD_PRE_REQUEST_CACHE_TIMEOUT_TIME,
                cacheTime
            )
        }

        /**
         * The cache counts as expired once now reaches the expiry: expiry 2800 is expired at now
         * 2800. An expiry that was never set (0) always counts as expired.
         */
        private fun isCacheTimeout(): Boolean {
            val cacheTimeoutTime = PreferenceUtil.getLong(
                INTERSTITIAL_AD_PRE_REQUEST_CACHE_TIMEOUT_TIME,
                0L
            )
            val currentTime = System.currentTimeMillis() / 1000
            val isTimeout = (currentTime - cacheTimeoutTime) >= 0
            Logger.d(
                TAG,
                "isCacheTimeout=$isTimeout cacheTimeoutTime=$cacheTimeoutTime, currentTime=$currentTime"
            )
            return isTimeout
        }
    }

    /**
     * MainScope runs the timeout delays and the flow emissions on the main thread.
     */
    private var scope: CoroutineScope = MainScope()

    /**
     * Reused through the fragment tag so that repeated showAd calls do not stack dialogs.
     */
    private var loadingDialog: DialogFragment? = null
    /**
     * Holds the showAd timeout coroutine so that an in-time load callback can cancel it.
     */
    private var showJob: Job? = null
    /**
     * Holds the preRequestAd timeout coroutine for the same purpose.
     */
    private var preRequestJob: Job? = null

    /**
     * Filled only by preRequestAd with an ad the SDK reports valid. It is read by playCacheAd and
     * cleared there only when that ad is invalid or expired.
     */
    private var cacheAd: LorveviaInterstitialAd? = null
    /**
     * The ad on screen; onAdShow compares it with cacheAd, and onAdClose destroys and clears it.
     */
    private var playingAd: LorveviaInterstitialAd? = null


    /**
     * If policy forbids a pre-request, the flow is already Closed. Otherwise it goes Idle, then
     * Closed after a load in time (even when nothing valid was cached), Error after an SDK error
     * in time, or Dismissed after a timeout.
     */
    fun preRequestAd(
        activity: Activity,
        scene: String?,
        adTimeOutMillisecond: Long,
        cacheDurationSeconds: Long
    ): MutableStateFlow<AdLoadState> {

        if (!AdPolicy.canPreRequest()) {
            Logger.d(TAG, "")
            return MutableStateFlow(AdLoadState.Closed)
        }

        val adState = MutableStateFlow<AdLoadState>(AdLoadState.Idle)

        val param: LorveviaAdParam = LorveviaAdParam.Builder()
            .apply {
                scene?.let {
                    setScene(it)
                }
                setContext(activity)
            }
            .build()


        // Start time used by both callbacks to decide whether the timeout coroutine has already
        // fired.
        val startRequestTime = System.currentTimeMillis()

        // Set only by the listener from elapsed time, never by the timeout coroutine itself.
        var isTimeOutHandler = false
        // If no callback cancels this first, it emits Dismissed after the timeout. Cancelling
        // throws CancellationException out of delay, and the catch absorbs it.
        preRequestJob = scope.launch {
            try {
                delay(adTimeOutMillisecond)
                Logger.w(
                    TAG,
                    "preRequestInterstitialAd onADLoaded: timeout 插屏广告加载超时timeout, destroy."
                )
                updateAdStatus(adState, AdLoadState.Dismissed)
            } catch (ex: Throwable) {
                // cancelled once the ad has loaded in time
            }
        }
        loadManager.loadInterstitialAd(param, object : InterstitialAdListener {
            override fun onError(errorCode: Int, errorMsg: String) {
                Logger.e(TAG, "preRequestInterstitialAd " +
                        "onError() errorCode = $errorCode, errorMsg = $errorMsg"
                )

                // An error after the deadline is ignored because Dismissed was already emitted.
                // For example, with a 3000 ms timeout an error at 3200 ms changes nothing.
                val timeCost = System.currentTimeMillis() - startRequestTime
                isTimeOutHandler = timeCost > adTimeOutMillisecond

                if (!isTimeOutHandler) {
                    preRequestJob?.cancel(CancellationException("cancel load ad time out handle"))
                    updateAdStatus(adState, AdLoadState.Error(ThirdSdkErr(90012, "")))
                }
            }

            override fun onInterstitialAdLoad(lorveviaInterstitialAd: LorveviaInterstitialAd?) {
                val timeCost = System.currentTimeMillis() - startRequestTime
                isTimeOutHandler = timeCost > adTimeOutMillisecond
                Logger.d(TAG, "preRequestInterstitialAd onADLoaded: timeCost=$timeCost, $lorveviaInterstitialAd")
                if (isTimeOutHandler) {
                    // the timeout was already reported, drop the late ad
                    lorveviaInterstitialAd?.onDestroy()
                    return
                }
                preRequestJob?.cancel(CancellationException("cancel load ad time out handle"))
                // Only an ad the SDK marks valid goes into the cache, and it replaces any earlier
                // cacheAd without destroying it.
                val adCache =
                    lorveviaInterstitialAd?.takeIf { it.isValid }
                if (adCache != null) {
                    cacheAd = adCache
                    // The expiry is counted from the moment the load succeeds, not from the start
                    // of the request.
                    AdPolicy.setCacheTimeout(cacheDurationSeconds)
                    Logger.d(TAG, "$cacheAd")
                }
                updateAdStatus(adState, AdLoadState.Closed)
            }
        })
        return adState
    }

    /**
     * Shows the loading dialog, loads a fresh ad and displays it. On a timeout, an in-time error
     * or a null or invalid ad it falls back to playCacheAd. If policy forbids the ad, the flow is
     * Closed immediately and no dialog appears.
     */
    fun showAd(
        activity: Activity,
        scene: String?,
        adId: String,
        adTimeOutMillisecond: Long
    ): MutableStateFlow<AdLoadState> {

        if (!AdPolicy.canShowAd()) {
            Logger.d(TAG, "")
            return MutableStateFlow(AdLoadState.Closed)
        }

        Logger.d(TAG, "showInterstitialAd adId = $adId")
        // The third comma-separated field is the id used in reports: "a,b,c" gives "c", and "a,b"
        // gives null.
        val ids = adId.split(",")
        val adsId = if (ids.size >= 3) ids[2] else null

        showLoading(activity)

        val adState = MutableStateFlow<AdLoadState>(AdLoadState.Idle)
        val requestId = ""

        // 定义超时处理
        fun onLoadTimeOutHandler() {
            Logger.w(
                TAG,
                "onADLoaded: requestId=$requestId " +
                        "timeout 插屏广告加载超时timeout, destroy."
            )
            eventHandler.onAdRequestResult(
                requestId, "INTERSTITIAL_AD",
                "AD_TIMEOUT", adsId, null
            )

            updateAdStatus(adState, AdLoadState.Dismissed)
            playCacheAd(activity, requestId, adId, adsId, adState)
        }

        val param: LorveviaAdParam = LorveviaAdParam.Builder()
            .apply {
                scene?.let {
                    setScene(it)
                }
                setContext(activity)
            }
            .build()

        val startRequestTime = System.currentTimeMillis()
        var isTimeOutHandler = false
        showJob = scope.launch {
            try {
                delay(adTimeOutMillisecond)
                onLoadTimeOutHandler()
            } catch (ex: Throwable) {
                // cancelled once the ad has loaded in time
            }
        }
        loadManager.loadInterstitialAd(param, object : InterstitialAdListener {
            // In time, the timer is cancelled and the cache is tried. After the deadline the
            // timeout handler has already fallen back, so nothing more is done.
            override fun onError(errorCode: Int, errorMsg: String) {
                Logger.e(TAG, "loadInterstitialAd onError() errorCode = $errorCode, errorMsg = $errorMsg")
                val timeCost = System.currentTimeMillis() - startRequestTime
                isTimeOutHandler = timeCost > adTimeOutMillisecond
                if (!isTimeOutHandler) {
                    showJob?.cancel(CancellationException("cancel load ad time out handle"))
                    playCacheAd(activity, requestId, adId, adsId, adState)
                }
            }

            override fun onInterstitialAdLoad(lorveviaInterstitialAd: LorveviaInterstitialAd?) {
                val timeCost = System.currentTimeMillis() - startRequestTime
                isTimeOutHandler = timeCost > adTimeOutMillisecond
                Logger.d(
                    TAG, "onADLoaded: requestId=${requestId} " +
                            "timeCost=$timeCost, $lorveviaInterstitialAd"
                )

                if (isTimeOutHandler) {
                    // the timeout was already handled, drop the late ad
                    lorveviaInterstitialAd?.onDestroy()
                    return
                }
                showJob?.cancel(CancellationException("cancel load ad time out handle"))
                // A null or invalid fresh ad is not shown, and the cache is tried instead.
                val adCache = lorveviaInterstitialAd?.takeIf { it.isValid }
                if (adCache != null) {
                    Logger.d(
                        TAG,
                        "onInterstitialAdLoad() ,lorveviaInterstitialAd = $adCache"
                    )

                    // The listener is bound before showing so that no event is missed. playingAd
                    // is set before showing so that onAdShow can tell this fresh ad apart from
                    // cacheAd.
                    bindAdListener(adCache, adState, requestId, adId, adsId)
                    playingAd = adCache

                    try {
                        playingAd!!.showInterstitialAd(activity)
                        Logger.d(TAG, "showInterstitialAd success")
                        // Loading means the show call returned; onAdShow later moves the state to
                        // Pending.
                        updateAdStatus(adState, AdLoadState.Loading)
                    } catch (e: Exception) {
                        Logger.e(TAG, "showInterstitialAd error: ${e.message}")
                        updateAdStatus(
                            adState,AdLoadState.Error(ThirdSdkErr(90012, ""))
                        )
                    }
                    // Runs after both the successful show and the exception path.
                    dismissLoading()
                } else {
                    playCacheAd(activity, requestId, adId, adsId, adState)
                }
            }
        })
        return adState
    }

    /**
     * Emits from a launched main-scope coroutine, so emissions run in launch order. Being a
     * StateFlow, a slow collector may see only the latest of several quick states.
     */
    fun updateAdStatus(
        adStateFlow: MutableStateFlow<AdLoadState>,
        status: AdLoadState
    ): Job {
        return scope.launch {
            adStateFlow.emit(status)
        }
    }

    /**
     * There are three outcomes. With no cache, it reports AD_EMPTY, shows a toast, sends a failed
     * finish event and emits Error. With a valid, unexpired cache, it shows the cached ad and
     * emits Loading. With an invalid or expired cache, it destroys and clears the ad, reports
     * AD_FAULT and emits Error. The loading dialog is dismissed in every case.
     */
    fun playCacheAd(
        activity: Activity, requestId: String?, adId: String, adsId: String?,
        interstitialAdFlow: MutableStateFlow<AdLoadState>
    ) {
        if (cacheAd == null) {
            Logger.w(TAG, "playCacheInterstitialAd fail")

            sendRewardEvent(adId, false)

            ToastUtil.show(
                ContextUtil.getApplication(),
                "广告素材丢失了", Toast.LENGTH_LONG
            )

            eventHandler.onAdRequestResult(
                requestId, "INTERSTITIAL_AD",
                "AD_EMPTY", adsId, null
            )
            updateAdStatus(interstitialAdFlow, AdLoadState.Error(ThirdSdkErr(90012, "")))
        } else {

            // 检查缓存广告是否过期
            val isAdCacheTimeOut = AdPolicy.isCacheTimeout()
            // Both the SDK validity flag and the stored expiry must pass. An ad can still be valid
            // to the SDK yet be past its expiry.
            val isAdCacheValid = cacheAd!!.isValid && !isAdCacheTimeOut
            Logger.d(
                TAG,
                "playCacheInterstitialAd isAdCacheValid = ${cacheAd!!.isValid}, isAdCacheTimeOut = $isAdCacheTimeOut, cacheInterstitialAd = ${cacheAd}"
            )

            if (isAdCacheValid) {

                // cacheAd is left set, so it and playingAd are the same object, and onAdShow
                // reports AD_CACHE for this display.
                bindAdListener(cacheAd!!, interstitialAdFlow, requestId, adId, adsId)
                playingAd = cacheAd

                try {
                    playingAd!!.showInterstitialAd(activity)
                    Logger.d(TAG, "playCacheInterstitialAd success")
                    updateAdStatus(interstitialAdFlow, AdLoadState.Loading)
                } catch (e: Exception) {
                    Logger.e(TAG, "playCacheInterstitialAd error: ${e.message}")
                    updateAdStatus(interstitialAdFlow, AdLoadState.Error(ThirdSdkErr(90012, "")))
                }
            } else {
                Logger.w(TAG, "playCacheInterstitialAd fail")
                // The expired or invalid ad is released and the slot is emptied, so the next
                // fallback takes the no-cache branch until another pre-request fills it.
                cacheAd!!.onDestroy()
                cacheAd = null
                sendRewardEvent(adId, false)
                ToastUtil.show(
                    ContextUtil.getApplication(),
                    "广告素材还未准备好，请稍后再试~", Toast.LENGTH_LONG
                )

                eventHandler.onAdRequestResult(
                    requestId, "INTERSTITIAL_AD",
                    "AD_FAULT", adsId, null
                )

                updateAdStatus(interstitialAdFlow, AdLoadState.Error(ThirdSdkErr(90012, "")))
            }
        }

        dismissLoading()
    }

    /**
     * Wraps the outcome in a JSON envelope with code 0 and the ad_success flag under data, and
     * sends it as EVENT_ON_AD_FINISHED through SendEventHelper using the application context.
     */
    private fun sendRewardEvent(adId: String, result: Boolean) {
        val eventBean = EventActionBean()
        eventBean.eventFlag = "EVENT_ON_AD_FINISHED"

        val root = JSONObject()
        val data = JSONObject()
        data.put("ad_success", result)
        data.put("", adId)
        root.put("code", 0)
        root.put("msg", null)
        root.put("data", data)
        eventBean.jsonData = root.toString()
        Logger.i(
            TAG,
            "notifyBathmosRewardUser:" +
                    "【${eventBean.jsonData}" +
                    ""
        )
        SendEventHelper.sendProcessEventData(
            ContextUtil.getApplication(),
            eventBean
        )
    }

    /**
     * 显示广告加载中状态
     */
    private fun showLoading(activity: Activity) {

        // The cast requires an AppCompatActivity; any other Activity throws ClassCastException
        // here.
        val appCompatActivity = activity as AppCompatActivity
        val manager = appCompatActivity.supportFragmentManager
        // Below Android M, overlay drawing is treated as allowed.
        val canDrawOverlays =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(
                    activity
                )
            } else true

        // An already attached dialog is reused by tag; a new one is created only when none is
        // found.
        loadingDialog = manager.findFragmentByTag("LoadingAdDialogFragment") as DialogFragment?
        if (loadingDialog == null) {
            loadingDialog = LoadingAdDialogFragment.newInstance("", canDrawOverlays)
        }

        // Showing a DialogFragment after its manager has saved state throws IllegalStateException,
        // so in that case the dialog is not shown.
        if (!appCompatActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || manager.isStateSaved) {
            Logger.e(TAG, "showAdLoad: activity is finishing or destroyed or stateSaved")
            return
        }

        loadingDialog?.show(manager, "LoadingAdDialogFragment")
        Logger.i(TAG, "showAdLoad")
    }

    /**
     * 隐藏广告加载中状态
     */
    private fun dismissLoading() {
        // The dialog is dismissed only if it is attached, and allowing state loss lets this work
        // after onSaveInstanceState.
        loadingDialog?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        Logger.i(TAG, "hideAdLoad")
    }

    /**
     * Maps the SDK display events onto the caller's flow and reports them. isAdClicked belongs to
     * this one binding and decides the success flag sent when the ad closes.
     */
    private fun bindAdListener(
        lorveviaInterstitialAd: LorveviaInterstitialAd,
        loadStatus: MutableStateFlow<AdLoadState>,
        requestId: String?,
        adId: String, adsId: String?
    ) {

        var isAdClicked = false
        lorveviaInterstitialAd.setInterstitialAdInteractionListener(object :
            InterstitialAdEventListener {

            override fun onAdShow() {
                Logger.i(TAG, "onAdShow() called")
                SendEventHelper.sendEvent(
                    "EVENT_SELF_OPEN_PAGE",
                    "show interstitial ad"
                )

                // Equal references mean the ad came from the pre-request cache.
                if (cacheAd == playingAd) {
                    eventHandler.onAdRequestResult(
                        requestId, "INTERSTITIAL_AD",
                        "AD_CACHE", adsId, null
                    )
                } else {
                    eventHandler.onAdRequestResult(
                        requestId, "INTERSTITIAL_AD",
                        "AD_SUCCESS", adsId, null
                    )
                }
                // A display emits Pending and starts the global cooldown.
                updateAdStatus(loadStatus, AdLoadState.Pending)
                eventHandler.onAdView("INTERSTITIAL_AD", adsId, null)
                AdPolicy.saveLastShowTime()
            }

            override fun onAdClick() {
                Logger.i(TAG, "onAdClick() called")
                SendEventHelper.sendEvent(
                    "EVENT_SELF_OPEN_PAGE",
                    "click interstitial ad"
                )
                // A click emits Skipped and marks the ad as clicked for the finish event.
                updateAdStatus(loadStatus, AdLoadState.Skipped)
                isAdClicked = true
                eventHandler.onAdClick("INTERSTITIAL_AD", adsId, null)
            }

            override fun onAdClose() {
                Logger.i(TAG, "onAdClose() called")
                // On close, the finish event reports success only if the ad was clicked, and then
                // the on-screen ad is destroyed and cleared.
                updateAdStatus(loadStatus, AdLoadState.Closed)
                sendRewardEvent(adId, isAdClicked)
                playingAd?.let {
                    it.onDestroy()
                }
                playingAd = null
            }

            override fun onRenderFail(errorCode: Int, errorMsg: String) {
                Logger.w(
                    TAG,
                    "onRenderFail() called with: errorCode = $errorCode, errorMsg = $errorMsg"
                )
                // A render failure ends the attempt: it emits Error, reports AD_FAULT and shows a
                // toast.
                dismissLoading()
                updateAdStatus(loadStatus, AdLoadState.Error(ThirdSdkErr(90012, "")))

                eventHandler.onAdRequestResult(
                    requestId, "INTERSTITIAL_AD",
                    "AD_FAULT", adsId, null
                )
                ToastUtil.show(
                    ContextUtil.getApplication(),
                    "广告素材丢失了", Toast.LENGTH_LONG
                )

            }

            override fun onSkippedVideo() {
                Logger.i(TAG, "onSkippedVideo() called")
            }

            override fun onVideoComplete() {
                Logger.i(TAG, "onVideoComplete() called")
            }

            // A video error is handled the same way as a render failure.
            override fun onVideoError() {
                Logger.i(TAG, "onVideoError() called")
                dismissLoading()
                updateAdStatus(loadStatus, AdLoadState.Error(ThirdSdkErr(90012, "")))
                eventHandler.onAdRequestResult(
                    requestId, "INTERSTITIAL_AD",
                    "AD_FAULT", adsId, null
                )

                ToastUtil.show(
                    ContextUtil.getApplication(),
                    "广告素材丢失了", Toast.LENGTH_LONG
                )
            }
        })
    }

    /**
     * Initialized during construction along with the other properties, before any method can use
     * it.
     */
    private var loadManager: LorveviaLoadManager = LorveviaAdSDK.getLoadManager()
}
