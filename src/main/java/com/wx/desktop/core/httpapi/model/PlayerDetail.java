/*
 * Holds one owned-content entry as a type and value pair; the no-arg constructor leaves both at 0.
 */
package com.wx.desktop.core.httpapi.model;

/**
 * 玩家拥有的内容(DLC): 类型与ID
 */
public class PlayerDetail {
    public int type;  //玩家拥有的内容ID的类型
    public int value; //玩家拥有的内容ID

    public PlayerDetail() {
    }

    public PlayerDetail(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
