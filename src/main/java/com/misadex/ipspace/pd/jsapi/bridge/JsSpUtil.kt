/*
 * Exposes prompt timing values and config and general string preferences to JavaScript through a
 * native object named JsSpUtil. register creates a new instance bound to the given PendantManager
 * and hands it to registerJsNative. registerMethods lists which methods scripts can call and their
 * argument types. Long timestamps cross the bridge as Double, since JavaScript numbers are
 * doubles.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import androidx.annotation.Keep
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.jsapi.bridge.api.IJsNative
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetConfigSpString
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetSpString
import com.misadex.ipspace.pd.jsapi.bridge.api.afsSetConfigSpString
import com.misadex.ipspace.pd.jsapi.bridge.api.afsSetSpString
import com.misadex.ipspace.pd.jsapi.bridge.api.registerJsNative
import com.wx.desktop.common.util.ConfigSpUtils
import com.wx.desktop.common.util.PromptSpUtil
import logging.Logger3

@Keep
class JsSpUtil(private val manager: PendantManager) : IJsNative {

    companion object {
        private const val TAG = "JsSpUtil"

        fun register(manager: PendantManager, v8: V8) {
            val fn = JsSpUtil(manager)
            registerJsNative(v8, fn, "JsSpUtil")
        }
    }

    // ---- Prompt & 时间 ----

    fun getPrompt(): String = PromptSpUtil.getPrompt()

    fun setPrompt(promptText: String) {
        PromptSpUtil.savePrompt(promptText)
    }

    /**
     * The stored Long is returned as Double, so values above 2^53 lose precision.
     */
    fun getPromptCT(key: String): Double = PromptSpUtil.getLong(key).toDouble()

    /**
     * Truncates the Double toward zero, so 1.5 becomes 1; a failure in putLong is logged and is
     * not passed back to the script.
     */
    fun setPromptCT(key: String, value: Double) {
        val longVal = value.toLong()
        try {
            PromptSpUtil.putLong(key, longVal)
        } catch (e: Exception) {
            Logger3.instance.e(TAG, "setPromptCT: $key, $value", e)
        }
    }

    /**
     * Same truncation as setPromptCT, and errors are likewise logged and swallowed.
     */
    fun setPromptTime(time: Double) {
        try {
            PromptSpUtil.setPromptTime(time.toLong())
        } catch (e: Exception) {
            Logger3.instance.e(TAG, "setPromptTime: $time", e)
        }
    }

    fun getPromptTime(): Double = PromptSpUtil.getPromptTime().toDouble()

    fun getQiPaoCloseTime(): Double = PromptSpUtil.getQiPaoCloseTime().toDouble()

    // ---- 配置 / 通用 sp ----

    fun initConfigSp() {
        // Nothing in this class calls this, so scripts decide when the manager's context is handed
        // to ConfigSpUtils.
        ConfigSpUtils.init(manager.getContext())
    }

    /**
     * 设置配置相关的 sp
     */
    fun setConfigSpString(key: String, value: String) {
        afsSetConfigSpString(key, value)
    }

    /**
     * 获取配置相关的 sp
     */
    fun getConfigSpString(key: String): String {
        return afsGetConfigSpString(key)
    }

    /**
     * 设置通用的 sp
     */
    fun setSpString(key: String, value: String) {
        afsSetSpString(key, value)
    }

    /**
     * 获取通用的 sp
     */
    fun getSpString(key: String): String {
        return afsGetSpString(key)
    }

    /**
     * Each jsMethod call adds one method, followed by the Class types of its parameters; number
     * parameters are declared as Double to match JavaScript numbers, and no-argument methods list
     * no types.
     */
    override fun registerMethods(native: V8Object) {
        native
            .jsMethod(this::getQiPaoCloseTime)
            .jsMethod(this::getPromptTime)
            .jsMethod(this::setPromptTime, Double::class.java)
            .jsMethod(this::getPromptCT, String::class.java)
            .jsMethod(this::setPromptCT, String::class.java, Double::class.java)
            .jsMethod(this::getPrompt)
            .jsMethod(this::setPrompt, String::class.java)
            .jsMethod(this::initConfigSp)
            .jsMethod(this::setConfigSpString, String::class.java, String::class.java)
            .jsMethod(this::getConfigSpString, String::class.java)
            .jsMethod(this::getSpString, String::class.java)
            .jsMethod(this::setSpString, String::class.java, String::class.java)
    }
}
