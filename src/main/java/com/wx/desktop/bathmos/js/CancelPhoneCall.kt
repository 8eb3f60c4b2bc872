/*
 * Stops the phone-call show through the optional private API module on the IO dispatcher; a null
 * module does nothing and any Throwable is logged, not rethrown.
 */
package com.wx.desktop.bathmos.js

import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3

suspend fun cancelPhoneCall(privateApiModule: ISystemPrivateApiModule?)  {
    withContext(Dispatchers.IO) {
        try {
            privateApiModule?.stopPhoneCall(ContextUtil.getContext())
        } catch (e: Throwable) {
            Logger3.error("webinterface", "canclePhoneCall: ", e)
        }
    }
}
