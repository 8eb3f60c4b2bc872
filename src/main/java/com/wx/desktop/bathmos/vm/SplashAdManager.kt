/*
 * Decides whether a splash ad may be shown at cold launch or on return from the background, and
 * hands display to the ad provider. The companion's updateConfig turns server config into
 * preference entries, and many keys are suffixed with the account id. The instance methods read
 * those entries back. canAdsBeDisplayed applies the shared gates: login, phone, role, config
 * present, global switch, white list and global cooldown. canLaunchAdBeDisplayed and
 * canResumeAdBeDisplayed then add a per-type switch, a daily limit and a cooldown, all with
 * timestamps in epoch seconds.
 */
package com.wx.desktop.bathmos.vm

import ad.AdResult
import android.app.Activity
import android.view.ViewGroup
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.api.videoad.IMengbaoAdProvider
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.config.RespConfig
import kotlinx.coroutines.flow.StateFlow
import logging.AppLogger
import app.datastore.PreferenceUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SplashAdManager {
  companion object {
    private const val TAG = "Mengbao:SplashAdMgr"
    private const val SP_KEY_LAUNCH_SWITCH = "SPLASH_AD_LAUNCH_SWITCH"
    private const val SP_KEY_RESUME_SWITCH = "SPLASH_AD_RESUME_SWITCH"
    private const val SP_KEY_CONFIG = "SPLASH_AD_CONFIG"
    /**
     * This day marker has no account suffix, so it is shared by every account on the device.
     */
    private const val SP_KEY_COUNT_CURRENT_DAY = "SPLASH_AD_COUNT_CURRENT_DAY"

    private const val SP_KEY_LAUNCH_DAY_COUNT = "SPLASH_AD_LAUNCH_DAY_COUNT"
    private const val SP_KEY_LAUNCH_CD_TS = "SPLASH_AD_LAUNCH_CD_TS"

    private const val SP_KEY_RESUME_DAY_COUNT = "SPLASH_AD_RESUME_DAY_COUNT"
    private const val SP_KEY_RESUME_CD_TS = "SPLASH_AD_RESUME_CD_TS"

    /**
     * Holds epoch seconds, not milliseconds; getDailyAdCount multiplies it by 1000 before
     * formatting it as a day.
     */
    private const val SP_KEY_GLOBAL_CD_TS = "SPLASH_AD_GLOBAL_CD_TS"

    // 源配置
    private const val SP_KEY_SWITCH = "SPLASH_AD_SWITCH"
    private const val SP_KEY_WHITE_LIST = "SPLASH_AD_WHITE_LIST"

    private const val SP_KEY_LAUNCH_CONFIG_DAY_LIMIT = "SPLASH_AD_LAUNCH_CONFIG_DAY_LIMIT"
    private const val SP_KEY_LAUNCH_CD_CONFIG_SEC = "SPLASH_AD_LAUNCH_CD_CONFIG_SEC"

    private const val SP_KEY_RESUME_CONFIG_DAY_LIMIT = "SPLASH_AD_RESUME_CONFIG_DAY_LIMIT"
    private const val SP_KEY_RESUME_CD_CONFIG_SEC = "SPLASH_AD_RESUME_CD_CONFIG_SEC"

    private const val SP_KEY_GLOBAL_CD_CONFIG_SEC = "SPLASH_AD_GLOBAL_CD_CONFIG_SEC"

    /**
     * These values match the funcType values that updateConfig accepts.
     */
    private const val AD_TYPE_LAUNCH = 1
    private const val AD_TYPE_RESUME = 2

    /**
     * Only the presence of the key is checked. It is written only when updateConfig saw at least
     * two valid slot entries.
     */
    fun hasConfigData(): Boolean {
      return PreferenceUtil.contains(SP_KEY_CONFIG).also {
        if (!it) AppLogger.i(
          TAG,
          "hasConfigData 无配置数据"
        )
      }
    }

    fun updateConfig(config: RespConfig.AdScreenConfig) {
      AppLogger.i(TAG, "updateConfig()  $config")
      // Without an account id the suffix becomes 0; for account 123 the global cd key is
      // SPLASH_AD_GLOBAL_CD_CONFIG_SEC123.
      val account = ISupportProvider.FACTORY.resolve().getAccountId() ?: 0L

      // A zero or negative cdTime leaves any previously stored global cooldown in place.
      if (config.cdTime > 0) {
        PreferenceUtil.putInt(SP_KEY_GLOBAL_CD_CONFIG_SEC + account, config.cdTime)
      } else {
        AppLogger.d(
          TAG,
          "updateConfig:  全局cd小于0： ${config.cdTime}"
        )
      }

      // The switch and white list are stored without an account suffix, so they apply to every
      // account.
      PreferenceUtil.putBoolean(SP_KEY_SWITCH, config.open)
      // A null white list is stored as an empty string, and isInWhiteList rejects every phone for
      // it.
      val whiteString =
        config.white?.joinToString(",") { it.trim() } ?: ""
      AppLogger.d(
        TAG,
        "updateConfig: [$whiteString]"
      )
      PreferenceUtil.putString(SP_KEY_WHITE_LIST, whiteString)

      // This counts entries, not distinct types, so two entries that are both type 1 also reach
      // the threshold.
      var validSlotConfigCount = 0
      config.funcs?.forEach {
        when (it.funcType) {
          // 对应广告类型枚举值 1:开机 2:后台返回
          1 -> {
            applyLaunchConfig(it, account)
            validSlotConfigCount++
          }

          2 -> {
            applyResumeConfig(it, account)
            validSlotConfigCount++
          }

          else -> {
            AppLogger.w(
              TAG,
              "updateConfig: 无效类型 ${it.funcType}"
            )
          }
        }
      }
      // On too few entries the config flag is not cleared, so an earlier valid config keeps
      // counting as present.
      if (validSlotConfigCount >= 2) {
        PreferenceUtil.putBoolean(SP_KEY_CONFIG, true)
      } else {
        AppLogger.e(
          TAG,
          "updateConfig: 无效配置，缺少启动或返回两种类型广告配置"
        )
      }
    }

    private fun applyLaunchConfig(config: RespConfig.AdTypeConfig, account: Long) {
      // The per-type switch is global, while the cooldown and limit are per account. A later entry
      // of the same type overwrites an earlier one.
      PreferenceUtil.putBoolean(SP_KEY_LAUNCH_SWITCH, config.open)
      PreferenceUtil.putInt(SP_KEY_LAUNCH_CD_CONFIG_SEC + account, config.cdTime)
      PreferenceUtil.putInt(SP_KEY_LAUNCH_CONFIG_DAY_LIMIT + account, config.dayLimit)
    }

    private fun applyResumeConfig(config: RespConfig.AdTypeConfig, account: Long) {
      PreferenceUtil.putBoolean(SP_KEY_RESUME_SWITCH, config.open)
      PreferenceUtil.putInt(SP_KEY_RESUME_CD_CONFIG_SEC + account, config.cdTime)
      PreferenceUtil.putInt(SP_KEY_RESUME_CONFIG_DAY_LIMIT + account, config.dayLimit)
    }
  }

  /**
   * Formats the date with the device's default locale and time zone as an eight-digit year, month
   * and day string.
   */
  private fun formatToday(): String = SimpleDateFormat(
    "yyyyMMdd", Locale.getDefault()
  )
    .format(Date())

  private fun getDailyAdCount(type: Int, account: Long): Int {
    val today = formatToday()
    // The shared day marker, or an account whose last ad showed before today, triggers the reset,
    // and only the current account's two counters are zeroed.
    val lastShowDay = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
      .format(Date(PreferenceUtil.getLong(SP_KEY_GLOBAL_CD_TS + account, 0) * 1000))
    if (today != PreferenceUtil.getString(SP_KEY_COUNT_CURRENT_DAY, "") || today != lastShowDay) {
      // 重置
      AppLogger.d(TAG, "getDailyAdCount: today=$today")
      PreferenceUtil.putString(SP_KEY_COUNT_CURRENT_DAY, today)
      PreferenceUtil.putInt(SP_KEY_LAUNCH_DAY_COUNT + account, 0)
      PreferenceUtil.putInt(SP_KEY_RESUME_DAY_COUNT + account, 0)
    }

    // Unknown types fall back to the launch counter.
    return when (type) {
      AD_TYPE_LAUNCH -> PreferenceUtil.getInt(SP_KEY_LAUNCH_DAY_COUNT + account, 0)

      AD_TYPE_RESUME -> PreferenceUtil.getInt(SP_KEY_RESUME_DAY_COUNT + account, 0)

      else -> {
        PreferenceUtil.getInt(SP_KEY_LAUNCH_DAY_COUNT + account, 0)
      }
    }
  }

  private fun isGlobalSwitchOn(): Boolean {
    return PreferenceUtil.getBoolean(SP_KEY_SWITCH, false).also {
      AppLogger.d(
        TAG,
        "globalSwitchIsOn: $it"
      )
    }
  }

  private fun hasRoleId(): Boolean {
    // Only a positive role id counts as having a role.
    return (SpUtils.getRoleId() > 0).also {
      if (!it) AppLogger.i(
        TAG,
        "hasRoleId: no role id"
      )
    }
  }

  /**
   * Matching is by substring, so the entry "138" matches any phone number that contains "138"
   * anywhere.
   */
  private fun isInWhiteList(phone: String): Boolean {
    val allowList = PreferenceUtil.getString(SP_KEY_WHITE_LIST, "")
    if (allowList.isEmpty()) {
      AppLogger.d(
        TAG,
        "isInWhiteList: no white list"
      )
      return false
    }
    AppLogger.d(
      TAG,
      "whiteList: [$allowList]"
    )
    val whiteList = allowList.split(",")
    var result = false
    for (white in whiteList) {
      result = phone.contains(
        white.trim()
      )
      if (result) break
    }

    if (!result) AppLogger.d(
      TAG,
      "isInWhiteList: not in white list"
    )
    return result
  }

  fun canAdsBeDisplayed(): Boolean {
    // 是否有账号
    // 是否登录账号
    // 是否有角色
    // 是否有广告配置
    // 是否白名单
    // 是否全局CD
    val phone = SpUtils.getAuthPrefillPhoneNumber()
    val account = ISupportProvider.FACTORY.resolve().getAccountId() ?: 0L
    // hasRoleId runs here for logging and again in the return expression, so its log line can
    // appear twice.
    AppLogger.d(
      TAG,
      "adsCanNowBeDisplayed: 有号码？${phone.isNotEmpty()}, 有角色？${hasRoleId()}, 账号=" + account
    )
    // The && chain stops at the first failing check, so the white list and cooldown are only
    // evaluated after all cheaper checks pass.
    return SpUtils.isLoggedIn() && phone.isNotEmpty() &&
      hasRoleId() && account > 0 &&
      hasConfigData() && isGlobalSwitchOn() && isInWhiteList(phone) && isNotGlobalCd2(account)
  }

  private fun isNotGlobalCd2(account: Long): Boolean {
    val lastShow = PreferenceUtil.getLong(SP_KEY_GLOBAL_CD_TS + account, 0)
    val cd = getGlobalCdSec(account)
    val now = System.currentTimeMillis() / 1000
    AppLogger.i(
      TAG,
      "isNotGlobalCd() key = [$SP_KEY_GLOBAL_CD_TS$account], lastShow = $lastShow,  cd=$cd, now=$now"
    )
    // The cooldown applies only when both the cooldown and the last show time are positive. With
    // lastShow 1000 and cd 600, now 1500 blocks and now 1600 passes.
    if (cd > 0 && lastShow > 0 && now < lastShow + cd) {
      AppLogger.d(
        TAG,
        "广告全局CD"
      )
      return false
    }
    return true
  }

  private fun getLaunchCdSec(account: Long): Long = PreferenceUtil.getLong(SP_KEY_LAUNCH_CD_CONFIG_SEC + account, 0)

  private fun getResumeCdSec(account: Long): Long = PreferenceUtil.getLong(SP_KEY_RESUME_CD_CONFIG_SEC + account, 0)

  private fun getGlobalCdSec(account: Long): Long = PreferenceUtil.getLong(SP_KEY_GLOBAL_CD_CONFIG_SEC + account, 0)

  fun canLaunchAdBeDisplayed(resumedOnce: Boolean): Boolean {
    // 已显示为真 -> 不显示
    // 每日上限 -> 不显示
    // 启动开关 -> 不显示
    // 配置CD
    AppLogger.i(
      TAG,
      "launchAdCanBeDisplayed() called with: resumedOnce = $resumedOnce"
    )
    // Once the app has resumed, the launch ad is never shown again.
    if (resumedOnce) return false
    if (!PreferenceUtil.getBoolean(SP_KEY_LAUNCH_SWITCH, false)) {
      AppLogger.d(
        TAG,
        "launchAdCanBeDisplayed: 启动AD off"
      )
      return false
    }
    val account = ISupportProvider.FACTORY.resolve().getAccountId() ?: 0L
    // The literal 1 equals AD_TYPE_LAUNCH.
    val count = getDailyAdCount(1, account)
    // A missing limit reads as 0, and since any count is at least 0, the launch ad is blocked
    // until a limit is configured.
    val limit = PreferenceUtil.getInt(SP_KEY_LAUNCH_CONFIG_DAY_LIMIT + account, 0)
    AppLogger.d(
      TAG,
      "launchAdCanBeDisplayed: 次数限制: 今日启动AD计数=$count, 每日限制=$limit"
    )
    // Display stops when count reaches limit. With limit 3, counts from 0 to 2 pass.
    if (count >= limit) {
      AppLogger.d(
        TAG,
        "launchAdCanBeDisplayed: 启动AD次数限制"
      )
      return false
    }

    val now = System.currentTimeMillis() / 1000
    val lastTs = PreferenceUtil.getLong(SP_KEY_LAUNCH_CD_TS + account, 0)
    // With no stored timestamp, lastTs is 0 and the target time is long past, so the first show
    // passes. With lastTs 1000 and a cd of 300, now 1200 is blocked until 1300.
    val expectNextTs = lastTs + getLaunchCdSec(account)
    if (now < expectNextTs) {
      AppLogger.d(
        TAG,
        "launchAdCanBeDisplayed: 启动AD冷却中"
      )
      return false
    }
    return true
  }

  fun canResumeAdBeDisplayed(pausedBySelf: Boolean, pausedBySelfStartThirdApp: Boolean): Boolean {
    // 每日上限 -> 不显示
    // 返回开关 -> 不显示
    // 配置CD
    AppLogger.i(
      TAG,
      "resumeAdCanBeDisplayed  pausedBySelfStartThirdApp = $pausedBySelfStartThirdApp"
    )

    // A resume ad is only considered when the app paused itself, and not when that pause came from
    // starting a third-party app.
    if (!pausedBySelf || pausedBySelfStartThirdApp) {
      return false
    }
    if (!PreferenceUtil.getBoolean(SP_KEY_RESUME_SWITCH, false)) {
      AppLogger.d(
        TAG,
        "resumeAdCanBeDisplayed 返回AD Off"
      )
      return false
    }

    val account = ISupportProvider.FACTORY.resolve().getAccountId() ?: 0L
    val count = getDailyAdCount(AD_TYPE_RESUME, account)
    val limit = PreferenceUtil.getInt(SP_KEY_RESUME_CONFIG_DAY_LIMIT + account, 0)
    AppLogger.d(
      TAG,
      "resumeAdCanBeDisplayed: 次数限制: 今日返回AD计数=$count, 每日限制=$limit"
    )
    // As with launch ads, an unset limit of 0 blocks every resume ad.
    if (count >= limit) {
      AppLogger.d(
        TAG,
        "resumeAdCanBeDisplayed: 返回AD次数限制"
      )
      return false
    }

    val now = System.currentTimeMillis() / 1000
    val lastTs = PreferenceUtil.getLong(SP_KEY_RESUME_CD_TS + account, 0)
    // Same timing rule as launch: blocked while now is before the last resume show plus the resume
    // cooldown.
    val expectNextTs = lastTs + getResumeCdSec(account)
    if (now < expectNextTs) {
      AppLogger.d(
        TAG,
        "resumeAdCanBeDisplayed: 返回AD冷却"
      )
      return false
    }
    AppLogger.d(
      TAG,
      "resumeAdCanBeDisplayed: true"
    )
    return true
  }

  /**
   * Runs none of the eligibility checks above. The !! throws a NullPointerException when no
   * provider resolves, and the returned StateFlow carries the provider's result.
   */
  fun showAd(type: Int, activity: Activity, acContainer: ViewGroup, source: String): StateFlow<AdResult> {
    AppLogger.d(TAG, "showAd: $type")
    return IMengbaoAdProvider.FACTORY.resolve()!!.showAd(type, activity, acContainer, source)
  }
}
