/*
 * Turns the comma-separated role ids into a one-entry request map under "roleIds", sending an
 * empty string when roleIds is null.
 */
package com.wx.desktop.core.httpapi.request

import java.util.HashMap

/**
 * 节日资源请求: roleIds 为逗号分隔的角色id
 */
data class HolidayResReqBean(
    val roleIds: String?
) {
    fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["roleIds"] = roleIds ?: ""
        }
    }
}
