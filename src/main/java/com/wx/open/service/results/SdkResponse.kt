/*
 * Builds the JSON results sent back to SDK callers. A response stores ErrorCodeMapper's mapping of
 * the given code as code, alongside msg. The companion serializes a response with Gson into a
 * Bundle under the key "responseResult". Toast variants put their text in a ToastMsg instead of
 * msg.
 */
package com.wx.open.service.results

import android.os.Bundle
import com.google.gson.Gson
import app.service.ErrorCodeMapper
import logging.Logger3

/**
 * api return result
 *
 * code: 错误码
 * msg:错误消息
 *
 */
open class SdkResponse internal constructor(errCode: Int, var msg: String) {
    // error code
    var code = ErrorCodeMapper.mapCode(errCode)
    override fun toString(): String {
        return "SdkApi Result{code=$code, msg=$msg}"
    }

    companion object {
        // always success
        @JvmStatic
        fun ok(): SdkResponse {
            // The 0 still passes through ErrorCodeMapper.mapCode like any other code.
            return SdkResponse(0, "")
        }

        //Only error information
        @JvmStatic
        fun createErrResponse(errorCode: Int, msg: String): Bundle {
            val responseBundle = Bundle()
            val value = SdkResponse(errorCode, msg)
            val gson = Gson()
            // The result is the mapped code plus msg, for example code from errorCode and msg
            // "timeout".
            val json = gson.toJson(value)
            Logger3.Companion.d("SdkApi:SdkResponse", "createErrResponse: $json")
            responseBundle.putString("responseResult", json)
            return responseBundle
        }

        @JvmStatic
        fun create(result: Pair<Int, String>): Bundle {
            // The pair's first value is the error code and its second the message.
            return createErrResponse(result.first, result.second)
        }

        //Return the Bundle
        @JvmStatic
        fun toBundle(sdkResponse: SdkResponse): Bundle {
            val responseBundle = Bundle()
            val gson = Gson()
            // Gson serializes the runtime class, so subclass fields such as data are included.
            val json = gson.toJson(sdkResponse)
            Logger3.Companion.d("SdkApi:SdkResponse", "toBundle: $json")
            responseBundle.putString("responseResult", json)
            return responseBundle
        }

        /**
         * This error message will carry Toast for the SDK to use
         */
        fun errorWithToast(code: Int, toast: String): SdkResponse {
            // msg stays empty and the toast text goes in data. Without @JvmStatic, Java callers
            // reach this through Companion.
            return ToastSdkResponse(code, ToastMsg(toast))
        }

        fun okWithToast(toast: String): SdkResponse {
            return ToastSdkResponse(0, ToastMsg(toast))
        }
    }
}
