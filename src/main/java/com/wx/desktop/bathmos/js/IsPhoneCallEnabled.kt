/*
 * Asks the optional private API module whether a phone-call show exists; a null module yields
 * false.
 */
package com.wx.desktop.bathmos.js

import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.core.util.ContextUtil

fun isPhoneCallEnabled(privateApiModule: ISystemPrivateApiModule?) : Boolean{
    return privateApiModule?.isPhoneCallExists(ContextUtil.getContext()) ?: false
}
