/*
 * Reads the shared public config file and hands its contents to an H5 caller through a single
 * string callback. The path comes from PublicTemporary. An empty path or a missing file is
 * reported at once as a -1 result, while the actual read and parse run in the app's coroutine
 * scope.
 */
package com.wx.desktop.bathmos.logic.h5api

import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.common.bean.PublicTemporary
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import logging.Logger3
import java.io.File

class H5ConfigFileApi {

    /**
     * 读取公共目录配置文件
     * @param callback 返回结果
     */
    fun readConfigFile(callback: (String) -> Unit){
        val filePath = PublicTemporary.getPublicTemporaryFilePath()
        if (filePath.isEmpty()) {
            callback.invoke(JsBridge.buildResult(-1, "readConfigFile: sd卡不可用"))
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            Logger3.w(
                "H5ConfigFileApi",
                file.absolutePath + "文件不存在"
            )
            callback.invoke(JsBridge.buildResult(-1, "readConfigFile: 文件不存在"))
            return
        }
        ContextUtil.getApp().getScope().launch {
            runCatching {
                // The whole file must parse as a JSON array, so an object, empty text or malformed
                // text lands in onFailure. On success the array is wrapped as
                // {"code":0,"data":[...]}.
                val jsonArray = JSONArray(file.readText())
                val wrapJsonObj = JSONObject().apply {
                    put("code", 0)
                    put("data", jsonArray)
                }
                callback.invoke(wrapJsonObj.toString())
            }.onFailure {
                Logger3.e(
                    "H5ConfigFileApi",
                    "readConfigFile: ",
                    it
                )
                callback.invoke(JsBridge.buildResult(-1, "读取公共配置文件异常"))
            }
        }
    }
}
