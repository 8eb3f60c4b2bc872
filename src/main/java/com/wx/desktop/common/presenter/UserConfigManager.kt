/*
 * Keeps one shared user configuration (RespConfig) in memory and stores it as JSON under an env
 * key through SpUtils. init must run first: it sets env and context and reloads any stored JSON.
 * fetchUserConfig asks the HTTP API for a fresh config at most once per calendar date for each env
 * and account id. updateConfig caches the result at once, then records the date, tracks protocol
 * version changes and saves the JSON on the initializer's coroutine scope. getWebConfig reads the
 * web-load section from memory, then from stored JSON, and falls back to the EnvConfig channel as
 * the URL. clearWebConfig drops both the memory and the stored copy.
 */
package com.wx.desktop.common.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.account.AccountApi
import app.config2.EnvConfig
import app.util.GsonUtil
import app.util.NetworkUtil
import app.util.StringUtil
import com.google.gson.Gson
import com.wx.desktop.common.util.LanguageHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.wx.desktop.core.httpapi.request.GetUserConfigReq
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.launch
import logging.Logger2
import runtime.AppRuntime

class UserConfigManager private constructor() {

    /**
     * In-memory copy of the whole config. It is null until init finds stored JSON or updateConfig
     * sets it, and clearWebConfig sets it back to null.
     */
    private var respConfig: RespConfig? = null
    /**
     * Key for the stored config JSON. The key for the last-update date is env followed by the
     * account id.
     */
    private var env: String? = null

    private var context: Context? = null

    fun clearWebConfig() {
        // Clears the whole cached config, not just its web section. Since the stored JSON is also
        // cleared, the next getWebConfig returns a default object whose webUrl is the channel.
        respConfig = null
        // 清除保存的WebConfig
        SpUtils.setAppConfigData(env, null)
        Logger2.i(TAG, "cleanWebConfig saved")
    }

    /**
     * 获取WebConfig配置
     */
    fun getWebConfig(): RespConfig.WebLoadConfig {
        Logger2.i(TAG, "getWebConfig env : $env")

        // 优先使用内存缓存
        respConfig?.let { it ->
            it.webConfig?.load?.let { wc ->
                Logger2.i(TAG, "getWebConfig 有内存数据 webUrl : ${wc.webUrl}")
                return wc
            }
        }

        // 使用本地缓存
        val oldJsonConfig = SpUtils.getAppConfigData(env)

        // Parsed stored JSON is not written back to respConfig, so every call that misses the
        // memory cache parses the stored JSON again.
        var webConfig: RespConfig.WebLoadConfig? = null
        if (!TextUtils.isEmpty(oldJsonConfig)) {
            val savedConfig = Gson().fromJson(oldJsonConfig, RespConfig::class.java)
            if (savedConfig?.webConfig?.load != null) {
                webConfig = savedConfig.webConfig.load
                Logger2.i(TAG, "getWebConfig 有SP数据 webUrl : ${webConfig.webUrl}")
            }
        }

        // A stored load with an empty webUrl keeps its other fields and only gets the channel as
        // its URL. When there is no load at all, a new WebLoadConfig is made with only webUrl set.
        if (webConfig == null || TextUtils.isEmpty(webConfig.webUrl)) {
            val defWebUrl = EnvConfig.get().channel
            webConfig = webConfig ?: RespConfig.WebLoadConfig()
            webConfig.webUrl = defWebUrl
            Logger2.i(TAG, "getWebConfig 创建窝默认 webUrl ：${webConfig.webUrl}")
        }

        Logger2.i(TAG, "getWebConfig load ：$webConfig")
        return webConfig
    }

    /**
     * @param env      多环境
     * @param context  context
     */
    fun init(env: String, context: Context) {
        Logger2.i(TAG, "init env : $env")
        this.env = env
        // The singleton keeps the application context instead of the caller's context.
        this.context = context.applicationContext
        loadSavedConfig()
    }


    /**
     * 当天未更新过配置时才允许更新
     */
    fun isUpdateEnabled(): Boolean {
        val userId = AppRuntime.getInstance().getAccountId() ?: 0L
        // If env is "test" and the account id is 42, the key is "test42". With no account, 0 is
        // used, giving "test0".
        var oldUpdateTime = SpUtils.getAppConfigDataTime(env + userId)
        val nowDate = StringUtil.formatDate(System.currentTimeMillis())
        // A missing stored date never equals today, so a first run always allows an update.
        val canUpdate = !TextUtils.equals(oldUpdateTime, nowDate)

        Logger2.i(TAG, " isUpdateEnabled oldUpdateTime : $oldUpdateTime ,nowDate : $nowDate ,canUpdate : $canUpdate")
        return canUpdate
    }

    /**
     * 更新全局配置数据
     * @param config [RespConfig] 全局配置数据
     */
    fun updateConfig(config: RespConfig?) {
        // Memory is updated before the coroutine starts, so getWebConfig sees the new config right
        // away. The date is recorded even for a null config, which blocks further fetches for the
        // rest of that day.
        respConfig = config
        ContextUtil.getInitializer().getScope().launch {
            // 保存当前更新时间  规则 :  env + UserId
            val nowDate = StringUtil.formatDate(System.currentTimeMillis())
            SpUtils.setAppConfigDataTime(env + (AppRuntime.getInstance().getAccountId() ?: 0L), nowDate)

            // 应用配置
            config?.webConfig?.load?.let { saveProtoVersion(it) }

            // 保存配置
            val json = GsonUtil.toJson(config)
            Logger2.i(TAG, "updateConfig 更新全局配置数据 env : $env , config : $json")
            SpUtils.setAppConfigData(env, json)
        }

    }


    /**
     * Leaves respConfig untouched when nothing is stored, so an earlier value survives a repeated
     * init.
     */
    private fun loadSavedConfig() {
        // 使用本地缓存
        val oldJsonConfig = SpUtils.getAppConfigData(env)
        if (!TextUtils.isEmpty(oldJsonConfig)) {
            respConfig = Gson().fromJson(oldJsonConfig, RespConfig::class.java)
        }
        Logger2.i(TAG, "loadConfig 加载全局配置数据 env : $env ,完成 : $oldJsonConfig")
    }

    /******************************内部实现*******************************************/

    /**
     * 协议版本变更时，本地更新缓存
     * [configData] 配置信息
     */
    private fun saveProtoVersion(configData: RespConfig.WebLoadConfig?) {
        // The policy-update flag is set only when a previous version is stored and differs from
        // the new one. For example, stored "1" and new "2" sets the flag, while an empty stored
        // value only saves the new version.
        if (configData == null) {
            return
        }

        // 协议有变更
        if (!TextUtils.isEmpty(SpUtils.getProtoVersion())
            && !TextUtils.equals(SpUtils.getProtoVersion(), configData.protoVersion)
        ) {
            // 保持弹窗
            SpUtils.setCheckPlocyUpdate(true)
        }

        // 更新协议版本信息
        SpUtils.setProtoVersion(configData.protoVersion)
    }

    /**
     * 获取用户配置参数用于获取配置信息
     * @return 配置信息
     */
    @SuppressLint("CheckResult")
    suspend fun fetchUserConfig(): RespConfig? {
        // This does not record the date itself. The caller must pass the result to updateConfig,
        // or the next call will fetch again. A null result can mean either "already updated today"
        // or whatever the API returns.
        if (!isUpdateEnabled()) {
            Logger2.i(TAG, "checkUpdate 当天已更新，不再更新")
            return null
        }

        // 获取参数
        val versionCode = NetworkUtil.getVersionCode(context ?: ContextUtil.getContext())
        val req = GetUserConfigReq(
            AccountApi.get().channelId,
            versionCode,
            LanguageHelper.getOverseaSupportLanguageCode()
        )

        Logger2.d(TAG, "checkUpdate: paramJson=$req")

        // 网络请求
        val api = ContextUtil.getInitializer().getHttpApi()
        return api.getUserConfig(req)
    }

    companion object {

        private const val TAG = "UserConfigProvider"

        @SuppressLint("StaticFieldLeak")
        private var instance: UserConfigManager? = null

        /**
         * The instance is created on the first call and reused afterwards.
         */
        fun obtain(): UserConfigManager {
            if (instance == null) {
                instance = UserConfigManager()
            }
            return instance!!
        }
    }
}
