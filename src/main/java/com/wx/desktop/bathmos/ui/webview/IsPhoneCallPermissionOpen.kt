package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.core.util.ContextUtil
import desktop.api.DesktopApiAdapter

/**
 * 检查 来电动画权限是否开启。
 */
fun isPhoneCallPermissionTask(privateApiModule: DesktopApiAdapter?) = privateApiModule?.isSupported(ContextUtil.getContext()) ?: false
