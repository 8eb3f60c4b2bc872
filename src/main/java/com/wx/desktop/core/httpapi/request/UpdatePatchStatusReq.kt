/*
 * Turns a patch update result into a string map keyed version, status and msg.
 */
package com.wx.desktop.core.httpapi.request

import java.util.HashMap

data class UpdatePatchStatusReq(val version: String,val success:Boolean,val msg:String = ""){

    fun toHashMap():HashMap<String,String>{
        val h = HashMap<String,String>()
        h["version"] = version
        // Stored as "true" or "false".
        h["status"] = success.toString()
        h["msg"] = msg
        return h
    }
}
