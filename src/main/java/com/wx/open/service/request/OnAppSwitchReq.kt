/*
 * Holds an app-switch message decoded from JSON with Gson: a show flag and a package name.
 */
package com.wx.open.service.request

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class OnAppSwitchReq {
    var show = false
    @JvmField
    var pkg: String? = null

    override fun toString(): String {
        return "SdkApi OnAppSwitchReq(show=$show,pgk=$pkg)"
    }

    companion object {
        @JvmStatic
        @Throws(JsonSyntaxException::class)
        fun parse(json: String): OnAppSwitchReq {
            // The no-argument constructor sets the defaults, so a field missing from the JSON
            // stays false or null; malformed JSON throws JsonSyntaxException.
            val gson = Gson()
            return gson.fromJson(json, OnAppSwitchReq::class.java)
        }
    }
}
