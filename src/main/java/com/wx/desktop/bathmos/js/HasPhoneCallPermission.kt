/*
 * Asks the optional private API module whether phone-call permission is granted; a null module
 * yields false.
 */
package com.wx.desktop.bathmos.js

import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.core.util.ContextUtil

fun hasPhoneCallPermission(privateApiModule: ISystemPrivateApiModule?):Boolean {
    return privateApiModule?.isPhoneCallPermissionGranted(ContextUtil.getContext()) ?: false
}
