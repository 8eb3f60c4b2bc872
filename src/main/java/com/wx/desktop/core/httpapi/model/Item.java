package com.wx.desktop.core.httpapi.model;

import java.util.HashMap;

/**
 * 挂件数据中的道具; 各字段按服务器下发原样保留。
 */
public class Item extends HashMap<String, Object> {
}
