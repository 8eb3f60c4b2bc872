/*
 * Acts on a permission result: if it is granted, the gallery picker opens; if it is denied, the
 * page's OnUploadFinish function receives {"showDialog": true}.
 */
package com.wx.desktop.bathmos.js

import org.json.JSONObject

class UploadImgResultCallback(private val webInterface: BathMosWebInterface) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            webInterface.pickImageFromGallery()
        } else {
            val obj = JSONObject()
            obj.put("showDialog", true)
            webInterface.jsApi.callJs("OnUploadFinish", obj.toString())
        }
    }
}
