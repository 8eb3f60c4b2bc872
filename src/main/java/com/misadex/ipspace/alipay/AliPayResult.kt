package com.misadex.ipspace.alipay

import com.wx.desktop.api.paysdk.Response

/**
 * The map that PayTask.payV2 returns: resultStatus ("9000" is paid), result and memo.
 */
class AliPayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    /** Code 0 for a paid order, else the Alipay status number. */
    fun toResponse(): Response<String> {
        val response = Response<String>()
        response.code = if (resultStatus == "9000") 0 else resultStatus?.toIntOrNull() ?: -1
        response.message = memo
        response.response = result
        return response
    }

    override fun toString(): String {
        return "AliPayResult(resultStatus=$resultStatus, memo=$memo, result=$result)"
    }
}
