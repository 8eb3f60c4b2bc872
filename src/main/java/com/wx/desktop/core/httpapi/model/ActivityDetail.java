package com.wx.desktop.core.httpapi.model;

import java.util.HashMap;

/**
 * 服务器推送的活动信息; 各字段按服务器下发原样保留。
 */
public class ActivityDetail extends HashMap<String, Object> {
}
