/*
 * Third-party SDK failure holding the project's code; ClientCodeMapping converts between that code
 * and SDK codes.
 */
package com.wx.desktop.core.exception

/**
 * 第三方SDK异常
 *
 * @property code 当前项目定义的错误码
 */
class ThirdSdkErr(code: Int, message: String, cause:Throwable? = null)
    : CodedException(code, message, cause) {
    var sdkResult: Any? = null

    val sdkErrCode get() = ClientCodeMapping.mapper.fromErrorCode(code)

    companion object {
        @JvmStatic
        fun create(code: Int, message: String): ThirdSdkErr {
            return ThirdSdkErr(code, message)
        }

        // wrap converts an SDK code into the project code, while create takes a project code
        // unchanged.
        @JvmStatic
        fun wrap(sdkCode: Int, message: String): ThirdSdkErr {
            return ThirdSdkErr(ClientCodeMapping.mapper.toErrorCode(sdkCode), message)
        }
    }
}
