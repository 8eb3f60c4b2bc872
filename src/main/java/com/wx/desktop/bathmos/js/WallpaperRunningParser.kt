/*
 * Gson-parses a JSON string as JsonResult.BooleanResult and returns its nullable value.
 */
package com.wx.desktop.bathmos.js

import com.google.gson.Gson
import result.JsonResult

internal object WallpaperRunningParser : (String) -> Boolean? {
    override fun invoke(it: String): Boolean? = Gson().fromJson(it, JsonResult.BooleanResult::class.java).value
}
