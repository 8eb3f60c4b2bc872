package com.wx.desktop.common.video

import androidx.annotation.Keep

/**
 * Holds whether the capability test finished and whether playback is supported.
 */
@Keep
/**
 * 测试结果
 */
data class VideoCapabilityTestResult (
    /**
     * 测试是否完成
     */
    val done: Boolean,
    /**
     * 是否可用
     */
    val supported:Boolean
)
