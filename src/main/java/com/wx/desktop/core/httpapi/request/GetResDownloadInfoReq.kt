/*
 * Gathers device, account and version details for a resource download query and converts every
 * value to a string map entry.
 */
package com.wx.desktop.core.httpapi.request

import com.wx.desktop.core.app.data.model.GsonModel
import java.util.HashMap

data class GetResDownloadInfoReq(
    val accountId: Long,
    val roleId: Int,
    val appVersion: Int,
    val version1: Int,
    val version2: Int,
    val phoneType: String,
    val phoneMem: Int,
    val loginType: Int,
    val resSplitType: Int = 0
) :
    GsonModel() {


    /**
     * Keys spell accountID and roleID with a capital D, unlike the properties accountId and
     * roleId.
     */
    fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["accountID"] = accountId.toString()
            this["roleID"] = roleId.toString()
            this["appVersion"] = appVersion.toString()
            this["version1"] = "-1"
            this["version1"] = version1.toString()
            this["version2"] = version2.toString()
            this["phoneType"] = phoneType
            this["phoneMem"] = phoneMem.toString()
            this["loginType"] = loginType.toString()
            // Defaults to 0 when the constructor omits it, so this entry is always present in the
            // map.
            this["resSplitType"] = resSplitType.toString()
        }
    }
}
