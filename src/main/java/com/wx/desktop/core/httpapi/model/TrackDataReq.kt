/*
 * Describes one statistics report and flattens it into string form fields, with the free-form data
 * map serialized to a JSON string.
 */
package com.wx.desktop.core.httpapi.model

import com.google.gson.Gson
import com.wx.desktop.core.app.data.model.GsonModel

/**
 *
 * @desc 上报统计数据
 */
data class TrackDataReq(
    //accountID：用户账号ID
    val accountID: Long,
    //phoneNumber：用户电话号码
    val phoneNumber: String,
    //logType：日志类型
    val logType: String,
    //data：上报的数据，以 JSON 形式提交
    val data: MutableMap<String, Any>,
) : GsonModel() {

    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID.toString()
        map["phoneNumber"] = phoneNumber
        map["logType"] = logType
        // Gson turns the nested map into one string field, so values of any type fit this
        // string-only map.
        map["data"] = Gson().toJson(data)
        return map
    }

}
