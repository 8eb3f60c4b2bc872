/*
 * SdkResponse whose data carries a ToastMsg; msg is always empty.
 */
package com.wx.open.service.results

/**
 * Toast return body
 */
class ToastSdkResponse(errCode: Int, val data: ToastMsg) : SdkResponse(errCode, "") {
    override fun toString(): String {
        return "SdkApi AppStatusResponse: data=$data, " + super.toString()
    }
}
