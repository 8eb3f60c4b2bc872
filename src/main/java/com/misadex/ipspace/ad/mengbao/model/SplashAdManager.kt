/*
 * Decides whether a full-screen splash ad may be shown on launch or on return, and loads and shows
 * it through the LorveviaAdSDK load manager. All decision state is kept in PreferenceUtil.
 * updateConfig and updateGlobalConfigs write the switches, whitelist, cooldowns and daily limits,
 * recordAdShow writes show counts and timestamps, and the check functions read both. showSplashAd
 * returns a MutableStateFlow at once and moves it through load states from SDK callbacks and a
 * 3-second timeout coroutine. A shared timeoutHandled flag lets whichever of those finishes first
 * own the final state.
 */
package com.misadex.ipspace.ad.mengbao.model

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import ad.load.AdLoadState
import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import app.util.DisplayUtil
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.splash.LorveviaSplashAd
import com.lorvevia.union.ad.sdk.splash.SplashAdListener
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.httpapi.model.config.RespConfig
import logging.Logger3
import runtime.AppRuntime
import user.data.UserDataStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 开屏广告相关
 */
class SplashAdManager(private val eventHandler: AdTracker) {

    /**
     * Stateless helpers that read and write PreferenceUtil. Switches, the whitelist and the
     * current-day key are shared by all accounts, while counters, cooldown lengths, daily limits
     * and timestamps are keyed by appending the account id.
     */
    companion object {

        private const val TAG = "Mengbao:SplashAdMgr"

        private fun getDailyAdCount(type: Int, userId: Long): Int {
            // A device-local calendar day such as "20240131", compared as a string with the stored
            // day.
            val today = getTodayDate()
            // On the first call of a new device-local day, or while this user has shown no ad
            // today, both of this user's counters are zeroed before the read. Type 2 reads the
            // resume count; any other type reads the launch count.
            val lastShowDay = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(Date(PreferenceUtil.getLong("SPLASH_AD_GLOBAL_CD_TS" + userId, 0) * 1000))
            // The last-show day comes from the global timestamp, which recordAdShow writes for
            // either ad type. So a launch ad shown today also stops the resume counter from being
            // zeroed. A stored timestamp of 0 formats to a 1970 day, which never equals today, so
            // the reset runs.
            if (today != PreferenceUtil.getString("SPLASH_AD_COUNT_CURRENT_DAY", "") || today != lastShowDay) {
                Logger3.d(TAG, "getDailyAdCount: today=$today")
                PreferenceUtil.putString("SPLASH_AD_COUNT_CURRENT_DAY", today)
                PreferenceUtil.putInt("SPLASH_AD_LAUNCH_DAY_COUNT" + userId, 0)
                PreferenceUtil.putInt("SPLASH_AD_RESUME_DAY_COUNT" + userId, 0)
            }
            // These counters only grow through recordAdShow. Callers compare the result with the
            // configured day limit, so this read may zero both counters as a side effect.
            return when(type) {
                2 -> PreferenceUtil.getInt("SPLASH_AD_RESUME_DAY_COUNT" + userId, 0)
                else -> PreferenceUtil.getInt("SPLASH_AD_LAUNCH_DAY_COUNT" + userId, 0)
            }
        }

        /**
         * The three cooldown lengths are in seconds. A missing key reads as 0, which turns off the
         * matching cooldown check.
         */
        private fun getGlobalCdConfigSec(userId: Long) = PreferenceUtil.getLong("SPLASH_AD_GLOBAL_CD_CONFIG_SEC" + userId, 0)
        private fun getLaunchCdConfigSec(userId: Long) = PreferenceUtil.getLong("SPLASH_AD_LAUNCH_CD_CONFIG_SEC" + userId, 0)
        private fun getResumeCdConfigSec(userId: Long) = PreferenceUtil.getLong("SPLASH_AD_RESUME_CD_CONFIG_SEC" + userId, 0)

        private fun getTodayDate(): String {
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return dateFormat.format(Date())
        }

        /**
         * A true value means members still get ads. It defaults to false until updateGlobalConfigs
         * sees "ad_begin_vip_open".
         */
        private fun isVipAdSwitchOn(): Boolean {
            val vipAdSwitch = PreferenceUtil.getBoolean("SPLASH_AD_VIP_SWITCH", false)
            Logger3.d(TAG, "会员是否开启广告:$vipAdSwitch")
            return vipAdSwitch
        }

        /**
         * The default of false keeps splash ads off until updateConfig has stored config.open.
         */
        private fun isGlobalSwitchOn(): Boolean {
            val globalConfig = PreferenceUtil.getBoolean("SPLASH_AD_SWITCH", false)
            Logger3.d(TAG, "globalSwitchIsOn: $globalConfig")
            return globalConfig
        }

        private fun hasRoleId(): Boolean {
            val hasRole = SpUtils.getRoleId() > 0
            hasRole.also {
                if (!it) Logger3.i(TAG, "hasRoleId: no role id")
            }
            return hasRole
        }

        /**
         * Each trimmed entry is matched anywhere inside the number, not only as a prefix. For
         * example, list "138,139" and number "13912345678" match on "139". An empty list always
         * fails, so no ad is allowed until a whitelist is stored.
         */
        private fun isInWhiteList(phoneNumber: String): Boolean {
            val whiteList = PreferenceUtil.getString("SPLASH_AD_WHITE_LIST", "")
            if (whiteList.isEmpty()) {
                Logger3.d(TAG, "isInWhiteList: no white list")
                return false
            } else Logger3.d(TAG, "whiteList: [$whiteList]")

            return whiteList.split(",").any { phoneNumber.contains(it.trim()) }
                .also { if (!it) Logger3.d(TAG, "isInWhiteList: not in white list") }
        }

        private fun isNotGlobalCd(userId: Long): Boolean {
            val lastShow = PreferenceUtil.getLong("SPLASH_AD_GLOBAL_CD_TS" + userId, 0L)
            val cd = getGlobalCdConfigSec(userId)
            val now = System.currentTimeMillis() / 1000
            Logger3.i(TAG, "isNotGlobalCd() key = [SPLASH_AD_GLOBAL_CD_TS$userId], lastShow = $lastShow,  cd=$cd, now=$now")
            // Both the cooldown and the timestamp must be positive to block. Example:
            // lastShow=1000, cd=600. At now=1500, 1500 < 1600 holds, so the check is still in
            // cooldown and returns false. At now=1600 it returns true.
            if (cd > 0 && lastShow > 0 && now < lastShow + cd) {
                Logger3.d(TAG, "开屏广告全局CD中...")
                return false
            } else {
                return true
            }
        }

        private fun isMemberExempt(): Boolean {
            // A missing account id becomes 0, and a missing or non-numeric MEMBER_TYPE counts as
            // 0, which is not a member.
            val userId = AppRuntime.getInstance().getAccountId() ?: 0L
            val memberType = UserDataStore(userId.toString()).getData("MEMBER_TYPE")?.toIntOrNull() ?: 0
            Logger3.d(TAG, "会员类型:$memberType ,accountId = $userId")

            // Members skip ads only while the VIP ad switch is off. Turning it on via
            // updateGlobalConfigs makes members see ads like everyone else.
            return (memberType > 0 && !isVipAdSwitchOn()).also {
                Logger3.d(TAG, "是否满足会员免广告条件:$it")
            }
        }

        /**
         * The switch goes to a shared key, but the cooldown and limit are stored under the account
         * id that was current when updateConfig ran.
         */
        private fun applyLaunchConfig(cfg: RespConfig.AdTypeConfig, userId: Long) {
            PreferenceUtil.putBoolean("SPLASH_AD_LAUNCH_SWITCH", cfg.open)
            PreferenceUtil.putInt("SPLASH_AD_LAUNCH_CD_CONFIG_SEC" + userId, cfg.cdTime)
            PreferenceUtil.putInt("SPLASH_AD_LAUNCH_CONFIG_DAY_LIMIT" + userId, cfg.dayLimit)
        }

        private fun applyResumeConfig(cfg: RespConfig.AdTypeConfig, userId: Long) {
            PreferenceUtil.putBoolean("SPLASH_AD_RESUME_SWITCH", cfg.open)
            PreferenceUtil.putInt("SPLASH_AD_RESUME_CD_CONFIG_SEC" + userId, cfg.cdTime)
            PreferenceUtil.putInt("SPLASH_AD_RESUME_CONFIG_DAY_LIMIT" + userId, cfg.dayLimit)
        }

        /**
         * Always returns false, so the first check in adsCanNowBeDisplayed never stops the
         * display.
         */
        fun isDebugAdSwitchOff() = false
        /**
         * 开屏广告展示时机：
         * 启动或者回到主界面。
         *
         * 开屏广告显示条件：
         * 1. 系统全局开屏开关打开
         * 2. 未处在频控时间段
         */
        fun adsCanNowBeDisplayed(pausedBySelfStartOtherActivity: Boolean): Boolean {

            // Covers only the gates shared by both ad types. The per-type switch, daily limit and
            // cooldown are checked in launchAdCanBeDisplayed2 and resumeAdCanBeDisplayed.
            if (isDebugAdSwitchOff()) {
                Logger3.d(TAG, "adsCanNowBeDisplayed: debug local ad switch is off")
                return false
            }

            if (pausedBySelfStartOtherActivity) {
                Logger3.d(TAG, "adsCanNowBeDisplayed: pausedBySelfStartOtherActivity = true")
                return false
            }

            if (isMemberExempt()) {
                Logger3.d(TAG, "adsCanNowBeDisplayed: 会员用户，不显示广告")
                return false
            }

            if (!SpUtils.isAdGlobalSwitch()) {
                Logger3.d(TAG, "adsCanNowBeDisplayed: 全局广告开关已关闭")
                return false
            }

            val phoneNo = SpUtils.getAuthPrefillPhoneNumber()
            val userId: Long = AppRuntime.getInstance().getAccountId() ?: 0L
            Logger3.d(TAG, "adsCanNowBeDisplayed: 有号码？${phoneNo.isNotEmpty()}, 有角色？${hasRoleId()}, 账号=$userId")

            // The && chain short-circuits, so the whitelist and global-cooldown checks, and their
            // logs, run only after every earlier condition holds.
            return SpUtils.isCheckPlocy()
                        && phoneNo.isNotEmpty()
                        && hasRoleId()
                        && userId > 0
                        && isConfigLoaded()
                        && isGlobalSwitchOn()
                        && isInWhiteList(phoneNo)
                        && isNotGlobalCd(userId)

        }

        /**
         * Only the key's presence is tested. updateConfig writes it once at least two valid
         * ad-type entries have been applied.
         */
        fun isConfigLoaded(): Boolean {
            return PreferenceUtil.contains("SPLASH_AD_CONFIG")
                .also { if (!it) Logger3.i(TAG, "isConfigLoaded 无配置数据") }
        }

        fun launchAdCanBeDisplayed2(resumedOnce: Boolean): Boolean {
            Logger3.i(TAG, "launchAdCanBeDisplayed() called with: resumedOnce = $resumedOnce")

            // A launch ad is only considered before the first resume, and a resume ad only after
            // it. The two checks split on the same flag.
            if (resumedOnce) {
                return false
            }

            if (!PreferenceUtil.getBoolean("SPLASH_AD_LAUNCH_SWITCH", false)) {
                Logger3.d(TAG, "launchAdCanBeDisplayed: 启动AD off")
                return false
            }

            val userId = AppRuntime.getInstance().getAccountId() ?: 0L
            val todayCount = getDailyAdCount(1, userId)
            // A missing limit reads as 0, and 0 >= 0 blocks, so no launch ad shows until a limit
            // has been configured. Example: limit 3 with count 3 blocks, while count 2 passes.
            val dayLimit = PreferenceUtil.getInt("SPLASH_AD_LAUNCH_CONFIG_DAY_LIMIT" + userId, 0)

            Logger3.d(TAG, "launchAdCanBeDisplayed: 次数限制: 今日启动AD计数=$todayCount, 每日限制=$dayLimit")
            if (todayCount >= dayLimit) {
                Logger3.d(TAG, "launchAdCanBeDisplayed: 启动AD次数限制")
                return false
            }

            val now = System.currentTimeMillis() / 1000
            val lastShow = PreferenceUtil.getLong("SPLASH_AD_LAUNCH_CD_TS" + userId, 0)
            val cd = getLaunchCdConfigSec(userId)
            // A never-shown ad has lastShow 0, so any real clock passes. Example: lastShow=5000,
            // cd=300. At now=5200 it is still cooling, and at now=5300 it passes.
            if (now < lastShow + cd) {
                Logger3.d(TAG, "launchAdCanBeDisplayed: 启动AD冷却中")
                return false
            }

            return true
        }

        /**
         * 返回页广告条件：
         * 1. resumedOnce 为 true
         */
        fun resumeAdCanBeDisplayed(resumedOnce: Boolean): Boolean {
            // Mirrors launchAdCanBeDisplayed2 but uses the resume switch, counter type 2, the
            // resume limit and the resume timestamp.
            if (!resumedOnce) {
                return false
            }

            val offLine = !PreferenceUtil.getBoolean("SPLASH_AD_RESUME_SWITCH", false)
            if (offLine) {
                Logger3.d(TAG, "resumeAdCanBeDisplayed 返回AD Off")
                return false
            }

            // 每日次数
            val userId = AppRuntime.getInstance().getAccountId() ?: 0L
            // Passing 2 reads the resume counter. This call may also zero both counters on a new
            // day.
            val todayCount = getDailyAdCount(2, userId)
            val dayLimit = PreferenceUtil.getInt("SPLASH_AD_RESUME_CONFIG_DAY_LIMIT" + userId, 0)

            Logger3.d(TAG, "resumeAdCanBeDisplayed: 次数限制: 今日返回AD计数=$todayCount, 每日限制=$dayLimit")
            if (todayCount >= dayLimit) {
                Logger3.d(TAG, "resumeAdCanBeDisplayed: 返回AD次数限制")
                return false
            }

            // cd
            val now = System.currentTimeMillis() / 1000
            val lastShow = PreferenceUtil.getLong("SPLASH_AD_RESUME_CD_TS" + userId, 0)
            val cd = getResumeCdConfigSec(userId)
            // Unlike the global cooldown, there is no cd > 0 guard here. With cd=0 the comparison
            // reduces to now < lastShow, which is false for any past show.
            if (now < lastShow + cd) {
                Logger3.d(TAG, "resumeAdCanBeDisplayed: 返回AD冷却")
                return false
            }

            Logger3.d(TAG, "resumeAdCanBeDisplayed: true")
            return true
        }

        fun updateGlobalConfigs(globalConfigs: Map<String, String>) {
            // An absent key leaves the stored switch unchanged. Any value other than "1" turns
            // member ads off.
            globalConfigs["ad_begin_vip_open"]?.let { PreferenceUtil.putBoolean("SPLASH_AD_VIP_SWITCH", it == "1") }
        }

        fun updateConfig(config: RespConfig.AdScreenConfig) {
            Logger3.i(TAG, "updateConfig()  $config")
            // A negative global cooldown is skipped and the previous value kept. Every per-user
            // value below goes under this account id.
            val userId = AppRuntime.getInstance().getAccountId() ?: 0L

            // 全局频控期间开屏广告、返回广告都不弹出
            if (config.cdTime >= 0) PreferenceUtil.putInt("SPLASH_AD_GLOBAL_CD_CONFIG_SEC" + userId, config.cdTime)
            else Logger3.d(TAG, "updateConfig:  全局cd小于0： ${config.cdTime}")

            // 功能：是否开启
            PreferenceUtil.putBoolean("SPLASH_AD_SWITCH", config.open)

            // 手机白名单
            val whiteListString = config.white?.joinToString(",") { it.trim() } ?: ""
            Logger3.d(TAG, "updateConfig: [$whiteListString]")
            // A null whitelist is stored as an empty string, which makes isInWhiteList fail for
            // every number.
            PreferenceUtil.putString("SPLASH_AD_WHITE_LIST", whiteListString)

            var effectConfigCount = 0
            config.funcs?.forEach { adTypeConfig ->
                when (adTypeConfig.funcType) {
                    1 -> applyLaunchConfig(adTypeConfig, userId)
                    2 -> applyResumeConfig(adTypeConfig, userId)
                    else -> {
                        Logger3.w(TAG, "updateConfig: 无效类型 ${adTypeConfig.funcType}")
                        // Returning from the lambda skips the counter increment, so unknown types
                        // do not count toward the two needed entries.
                        return@forEach
                    }
                }
                // Any two valid entries reach the threshold, even two of the same type. For funcs
                // of types [1, 1], the second entry overwrites the first and the flag is still
                // set.
                effectConfigCount++
            }

            // 验证至少有两条有效配置
            if (effectConfigCount >= 2) {
                // The flag is only ever set to true here, never cleared. isConfigLoaded tests that
                // the key exists, not its value.
                PreferenceUtil.putBoolean("SPLASH_AD_CONFIG", true)
            } else {
                Logger3.e(TAG, "updateConfig: 无效配置，缺少启动或返回两种类型广告配置")
            }

        }

    }

    /**
     * Coroutines run on the main dispatcher, so view changes and flow emissions happen on the UI
     * thread, after the calling callback returns.
     */
    private val scope = MainScope()
    private var loadManager = LorveviaAdSDK.getLoadManager()
    /**
     * Set on every showSplashAd call. The SDK callbacks cancel it once a load result arrives in
     * time.
     */
    private var timeoutJob: Job? = null
    /**
     * Holds the loaded ad so onAdClose can destroy it.
     */
    private var currentAd: LorveviaSplashAd? = null

    private fun launchUpdateAdStatus(adStateFlow: MutableStateFlow<AdLoadState>, status: AdLoadState) : Job {
        val job = scope.launch {
            // Emitting into a MutableStateFlow does not suspend. Only the latest state is kept, so
            // a fast observer may see it skip an intermediate state.
            adStateFlow.emit(status)
        }
        return job;
    }
    private fun launchSetContainerVisible(adContainer: ViewGroup, visible: Boolean) : Job {
        val job = scope.launch {
            // Hiding also removes the child views the SDK added, so the next load starts from an
            // empty container.
            if (!visible) adContainer.removeAllViews()
            adContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }
        return job;
    }

    private fun recordAdShow(type: Int) {
        val userId = AppRuntime.getInstance().getAccountId() ?: 0L
        Logger3.i(TAG, "onAdShow() update ts type=$type, accountId=$userId")
        val nowSec = System.currentTimeMillis() / 1000

        // Type 1 updates the launch counter and timestamp, and type 2 updates the resume ones. Any
        // other type updates only the global timestamp below. Example: a stored launch count of 2
        // becomes 3, with the timestamp set to the current epoch second.
        when (type) {
            1 -> {
                // 启动：CD  +  次数统计
                val currentDayLaunchCount = PreferenceUtil.getInt("SPLASH_AD_LAUNCH_DAY_COUNT" + userId, 0)
                val newDayLaunchCount = currentDayLaunchCount + 1
                Logger3.d(TAG, "onAdShow: 更新启动Ad次数： $newDayLaunchCount")

                PreferenceUtil.putInt("SPLASH_AD_LAUNCH_DAY_COUNT" + userId, newDayLaunchCount)
                PreferenceUtil.putLong("SPLASH_AD_LAUNCH_CD_TS" + userId, nowSec)
            }
            2 -> {
                // 返回：CD  +  次数统计
                val currentDayResumeCount = PreferenceUtil.getInt("SPLASH_AD_RESUME_DAY_COUNT" + userId, 0)
                val newDayResumeCount = currentDayResumeCount + 1
                Logger3.d(TAG, "onAdShow: 更新返回Ad次数： $newDayResumeCount")

                PreferenceUtil.putInt("SPLASH_AD_RESUME_DAY_COUNT" + userId, newDayResumeCount)
                PreferenceUtil.putLong("SPLASH_AD_RESUME_CD_TS" + userId, nowSec)
            }
        }

        // 全局：CD
        PreferenceUtil.putLong("SPLASH_AD_GLOBAL_CD_TS" + userId, nowSec)
        // This global timestamp drives both isNotGlobalCd and the day-reset test in
        // getDailyAdCount.
        Logger3.d(TAG, "onAdShow: [SPLASH_AD_GLOBAL_CD_TS$userId], $nowSec")
    }

    /**
     * The type picks which counters recordAdShow updates, and the source string is passed to each
     * tracker call.
     */
    fun showSplashAd(type: Int, activity: Activity, adContainer: ViewGroup, source: String): MutableStateFlow<AdLoadState> {

        val screenWidth = DisplayUtil.getScreenWidth(activity)
        val screenHeight = DisplayUtil.getScreenHeight(activity)

        // States move from Idle to Loading when an ad arrives and to Pending when it shows. They
        // end in Closed, Error or Dismissed.
        val splashAdFlow = MutableStateFlow<AdLoadState>(AdLoadState.Idle)

        val adParam = LorveviaAdParam.Builder()
            .setVolumeOn(false) //设置广告播放时是否有声音。
            .setContext(activity)
            .setWidth(screenWidth)
            .setHeight(screenHeight)
            .build()

        // onADLoaded measures its own elapsed time against the same 3000 ms, so a late load is
        // caught even if the timeout coroutine has not run yet.
        val loadStartTime = System.currentTimeMillis()
        // Shared by the timeout coroutine and the SDK callbacks. Once it is true, the close, fail
        // and show callbacks leave the flow and container alone.
        var timeoutHandled = false
        timeoutJob = scope.launch {
            // 超时处理中的异常（含取消）直接忽略
            try {
                // If cancellation arrives during this wait, nothing below runs, so a load result
                // in time prevents Dismissed.
                delay(3000L)
                timeoutHandled = true
                Logger3.w(TAG, "onADLoaded: timeout 开屏广告加载超时timeout, destroy.")
                launchSetContainerVisible(adContainer, false)
                launchUpdateAdStatus(splashAdFlow, AdLoadState.Dismissed)

                eventHandler.onAdRequestResult("", "OPEN_AD", "AD_TIMEOUT", null, source)
            } catch (e: Throwable) {
            }
        }

        // The container is made visible before loading so the SDK has a visible view to render
        // into.
        launchSetContainerVisible(adContainer, true)

        loadManager.loadSplashAd(adParam, adContainer, object : SplashAdListener {

            override fun onAdClose() {
                Logger3.i(TAG, "onAdClose() called")
                if (!timeoutHandled) {
                    launchSetContainerVisible(adContainer, false)
                    launchUpdateAdStatus(splashAdFlow, AdLoadState.Closed)
                }
                // The ad is destroyed on close even after a timeout, since onADLoaded may have
                // stored it before the timeout fired.
                currentAd?.onDestroy()
                currentAd = null
            }

            override fun onAdFailed(code: Int, errorMsg: String) {
                Logger3.e(TAG, "onAdFailed() 开屏广告加载失败 errorCode = $code, errorMsg = $errorMsg")
                if (!timeoutHandled) {
                    // Cancelling the timeout stops a later Dismissed from replacing the Error
                    // state.
                    timeoutJob?.cancel(CancellationException("cancel load ad time out handle"))
                    launchSetContainerVisible(adContainer, false)
                    launchUpdateAdStatus(splashAdFlow, AdLoadState.Error(ThirdSdkErr(code, errorMsg)))

                    eventHandler.onAdRequestResult("", "OPEN_AD", "AD_FAULT", null, source)
                }
            }

            override fun onAdShow() {
                Logger3.i(TAG, "onAdShow() called")
                // After a timeout, a late show is not counted and does not touch counters or
                // cooldowns.
                if (timeoutHandled) return
                launchUpdateAdStatus(splashAdFlow, AdLoadState.Pending)

                eventHandler.onAdView("OPEN_AD", null, source)
                SendEventHelper.sendEvent("EVENT_SELF_OPEN_PAGE", "show splash ad")
                // Only shown ads count toward daily limits and start the cooldowns. Loading alone
                // records nothing.
                recordAdShow(type)
            }

            override fun onAdClick() {
                Logger3.i(TAG, "onAdClick() called")
                SendEventHelper.sendEvent("EVENT_SELF_OPEN_PAGE", "click splash ad")
                eventHandler.onAdClick("OPEN_AD", null, source)
            }

            override fun onADLoaded(ad: LorveviaSplashAd?) {
                val costTime = System.currentTimeMillis() - loadStartTime
                // Example: a load that took 3200 ms sets the flag and destroys the ad. The timeout
                // job is not cancelled on this path, so it still hides the container and emits
                // Dismissed.
                timeoutHandled = costTime > 3000L
                Logger3.d(TAG, "onADLoaded: timeCost=$costTime, $ad")
                if (timeoutHandled) {
                    ad?.onDestroy()
                    return
                }

                timeoutJob?.cancel(CancellationException("cancel load ad time out handle"))
                // A null ad within time is reported as Error with code 90002 and AD_EMPTY, and the
                // container is hidden.
                if (ad == null) {
                    Logger3.e(TAG, "onADLoaded: 开屏广告为空")
                    launchSetContainerVisible(adContainer, false)
                    launchUpdateAdStatus(splashAdFlow, AdLoadState.Error(ThirdSdkErr(90002, "开屏广告为空")))
                    eventHandler.onAdRequestResult("", "OPEN_AD", "AD_EMPTY", null, source)
                } else {
                    currentAd = ad
                    // The ad is stored for later cleanup. Showing it is left to the SDK, which
                    // then calls onAdShow.
                    launchUpdateAdStatus(splashAdFlow, AdLoadState.Loading)

                    eventHandler.onAdRequestResult("", "OPEN_AD", "AD_SUCCESS", null, source)
                }
            }

        })

        // Returned before any callback runs. Observers start from Idle.
        return splashAdFlow
    }


}
