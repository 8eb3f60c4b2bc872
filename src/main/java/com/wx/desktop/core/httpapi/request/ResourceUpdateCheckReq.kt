/*
 * Describes a resource update check that is sent as a single JSON string. accountID falls back to
 * 0 when the runtime has no account. appVersion and phoneType are captured once, when the object
 * is built.
 */
package com.wx.desktop.core.httpapi.request

import android.os.Build
import androidx.annotation.Keep
import com.google.gson.Gson
import runtime.AppRuntime
import desktop.state.DesktopState

/**
 * Kept from shrinking so that Gson's JSON keys keep the property names.
 */
@Keep
class ResourceUpdateCheckReq {
    //玩家accountID
    @JvmField
    var accountID: Long = AppRuntime.getInstance().getAccountId() ?: 0L
    //app版本号
    @JvmField
    var appVersion: Int = DesktopState.mode
    //手机型号
    @JvmField
    var phoneType: String = Build.MODEL
    //资源类型
    var resType: Int = 0
    //资源拆分类型
    var resSplitType: Int = 0
    //单个包资源
    @JvmField
    var version3: Int = 0
    //没有动画单个包资源
    @JvmField
    var version4: List<String> = emptyList()
    @JvmField
    var roles: MutableList<RoleResDetail> = ArrayList()

    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // Gson serializes all the declared properties, including the roles list, into the one
        // "data" entry.
        val data: String = Gson().toJson(this)
        map["data"] = data
        return map
    }

    override fun toString(): String {
        return "ResourceUpdateCheckReq(accountID=$accountID, appVersion=$appVersion, phoneType='$phoneType', resType=$resType, resSplitType=$resSplitType, version3=$version3, version4=$version4, roles=$roles)"
    }

}
