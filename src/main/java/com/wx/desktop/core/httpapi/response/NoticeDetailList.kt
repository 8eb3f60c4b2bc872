package com.wx.desktop.core.httpapi.response

import com.google.gson.JsonObject

/**
 * 服务器公告列表; 每条公告原样保留, 交给H5页面。
 */
class NoticeDetailList : ArrayList<JsonObject>()
