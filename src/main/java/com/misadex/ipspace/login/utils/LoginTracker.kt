/*
 * Reports login-page analytics events under the login/interactLogin category: button clicks with
 * time spent on the page, the login method with a new-versus-returning user type, and page
 * exposure. Each call copies the Tracker base parameter map for its event kind into a mutable map,
 * adds its own fields, then sends the event.
 */
package com.misadex.ipspace.login.utils

import com.wx.desktop.common.track.Tracker
import org.json.JSONObject
import logging.Logger

class LoginTracker {
    /**
     * Set once at construction, so pageStayTime counts milliseconds from when this tracker was
     * created; a click 4500 ms later sends "4500".
     */
    private val startTime = System.currentTimeMillis()
    private var exposed: Boolean = false
    private var reported: Boolean = false

    private fun getPageStayTime(): Long {
        return System.currentTimeMillis() - startTime
    }

    fun setExposed(exposed: Boolean) {
        this.exposed = exposed
    }

    fun setReported(reported: Boolean) {
        this.reported = reported
    }

    fun trackButtonClick(type: String) {
        val params = Tracker.clickParams().toMutableMap()
        params["pageStayTime"] = getPageStayTime().toString()
        params["btnType"] = type
        Tracker.trackEvent("login", "interactLogin", "butClick", params)
    }

    fun trackLoginMethod(isDirectLogin: Boolean, serverInfo: String) {
        // Stays false when serverInfo is not valid JSON or lacks isFirst, since optBoolean yields
        // false for a missing key, so such users are reported as returning.
        var isNew = false
        try {
            val jsonObject = JSONObject(serverInfo)
            isNew = jsonObject.optBoolean("isFirst")
        } catch (e: Exception) {
            Logger.e("PhoneLoginManager", "trackLoginMethod failed", e)
        }
        // "0" marks a first-time user and "1" a returning one.
        val userType = if (isNew) {
            "0"
        } else {
            "1"
        }
        Logger.d("PhoneLoginManager", "trackLoginMethod isDirect=$isDirectLogin, isNew=$isNew")
        val params = Tracker.requestParams().toMutableMap()
        params["userType"] = userType
        // "0" means direct login and "1" any other method; trackExposure uses the same coding.
        params["loginType"] = if (isDirectLogin) "0" else "1"
        Tracker.trackEvent("login", "interactLogin", "methodLogin", params)
    }

    fun trackExposure(isDirectLogin: Boolean) {
        val params = Tracker.viewParams().toMutableMap()
        params["loginType"] = if (isDirectLogin) "0" else "1"
        Tracker.trackEvent("login", "interactLogin", "exposureLogin", params)
    }
}
