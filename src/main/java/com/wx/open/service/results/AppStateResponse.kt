/*
 * SdkResponse carrying an AppState in data, with an empty message.
 */
package com.wx.open.service.results

import com.wx.desktop.core.app.data.model.AppState

class AppStateResponse internal constructor(errCode: Int, val data: AppState) :
    SdkResponse(errCode, "") {
    override fun toString(): String {
        return "SdkApi AppStatusResponse: state=$data, ${super.toString()}"
    }
}
