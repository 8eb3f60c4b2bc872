/*
 * Builds a user-agent-style string that starts from a previous UA and appends space-separated
 * "key/value" segments. appendParam can be chained, appendAppInfo adds the package name, version
 * code and device model, and build returns the text so far.
 */
package com.wx.desktop.bathmos.logic

import android.content.Context
import android.os.Build
import app.util.NetworkUtil

class UaCommonBuilder(private val context:Context,previousUa:String) {
    private val uaBuilder by lazy { StringBuilder() }

    init {
        uaBuilder.append(previousUa)
    }

    /**
     * 追加键值对
     * */
     fun appendParam(key:String,value:String):UaCommonBuilder{
        // For example, with the previous UA "X", calling appendParam("net", "wifi") gives "X
        // net/wifi".
        uaBuilder.append(" ").append(key).append("/").append(value);
        return this;
    }

    /**
     * 追加应用信息
     * */
    fun appendAppInfo(){
        uaBuilder.append(" appPackageName/").append(context.packageName)
            .append(" appVersion/").append(NetworkUtil.getVersionCode(context))
            .append(" model/").append(Build.MODEL)
    }

    /**
     * 构建结果字符串
     * */
    fun build():String{
        return uaBuilder.toString()
    }

    companion object
}
