/*
 * Base request that Gson decodes from JSON, carrying the caller's account id, open id and package;
 * SetFeatureRequest adds its own fields.
 */
package com.wx.open.service.request

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

open class SdkRequest {
    /**
     * Reads the JSON key "accountId" into accountID.
     */
    @SerializedName(value = "accountId")
    var accountID: Long = 0
    @JvmField
    var openId: String? = null

    var callingPkg: String = ""
    override fun toString(): String {
        // Only accountID is printed; openId and callingPkg are left out.
        return "SdkApi Request(accountID=$accountID)"
    }

    companion object {
        @JvmStatic
        @Throws(JsonSyntaxException::class)
        fun parse(json: String): SdkRequest {
            val gson = Gson()
            return gson.fromJson(json, SdkRequest::class.java)
        }
    }
}
