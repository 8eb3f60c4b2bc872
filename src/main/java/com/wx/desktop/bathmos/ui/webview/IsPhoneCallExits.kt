package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.core.util.ContextUtil
import desktop.api.DesktopApiAdapter

/**
 * 检查 来电动画功能是否开启。
 */
fun isPhoneCallShowEnabledTask(privateApiModule: DesktopApiAdapter?) = privateApiModule?.isAvailable(ContextUtil.getContext()) ?: false
