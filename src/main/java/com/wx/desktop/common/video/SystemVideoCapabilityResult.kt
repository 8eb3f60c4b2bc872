package com.wx.desktop.common.video

import androidx.annotation.Keep

/**
 * Holds whether the capability test finished and its result for each of the two checks.
 */
@Keep
/**
 * 测试结果
 */
data class SystemVideoCapabilityResult (
    /**
     * 测试是否完成
     */
    val done: Boolean,
    /**
     * 是否支持1316
     */
    val supported1316:Boolean,
    /**
     * 是否支持1048
     */
    val supported1048:Boolean,
)
