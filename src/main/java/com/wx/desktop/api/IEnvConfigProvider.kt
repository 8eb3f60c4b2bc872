package com.wx.desktop.api

import app.config2.EnvKeys
import module.ModuleProvider
import router.Router

interface IEnvConfigProvider : ModuleProvider {
    /**
     * 环境的前缀
     * @return String
     */
    fun getApiHost() : String

    /**
     * 服务器地址
     * @return String
     */
    fun getServerUrl() : String

    /**
     * 编译类型，release或debug
     * @return String
     */
    fun getBuildType(): String

    /**
     * 是否是debug环境，允许输出debug日志
     * @return Boolean true:是debug环境，false:非debug环境
     */
    fun isDebugEnv() : Boolean

    /**
     * 渠道id
     * @return String
     */
    fun getChannelId() : String

    /**
     * 包名
     * @return String
     */
    fun getAppId() : String

    /**
     * 服务器配置的地区
     * @return String
     */
    fun getRegion() : String

    /**
     * 服务器配置的语言
     * @return String
     */
    fun getLanguage() : String


    /**
     * 检测方法，默认返回true
     * @return Boolean
     */
    fun isEnvProvider() = true

    companion object {

        /**
         * Looks up the service registered under EnvKeys.ENV. The non-null cast throws if the
         * router returns null or a different type, so this never returns null.
         */
        fun resolve(): IEnvConfigProvider {
            return Router.getInstance().getService(EnvKeys.ENV).invoke() as IEnvConfigProvider
        }
    }
}
