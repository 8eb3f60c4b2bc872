/*
 * Lets any subclass serialize itself to JSON with default Gson.
 */
package com.wx.desktop.core.app.data.model

import com.google.gson.Gson

abstract class GsonModel {
    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
