package com.wx.open.service.request

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ThemeCtaStateReq {
    // State of the theme CTA agreement, true if the user has agreed
    var themeCtaState = false

    companion object {
        @JvmStatic
        @Throws(JsonSyntaxException::class)
        fun parse(json: String): ThemeCtaStateReq {
            // A missing themeCtaState key leaves the default false, read as not agreed.
            val gson = Gson()
            return gson.fromJson(json, ThemeCtaStateReq::class.java)
        }
    }
}
