/*
 * RemoteException that also carries a request id, a numeric code and a remote stack trace, all of
 * which toString prints.
 */
package com.misadex.exception

import android.os.RemoteException

class IpcApiException(
        val requestId: String,
        val code: Int,
        message: String? = "",
        val remoteStackTrace: String// 添加对象错误的堆栈信息
) : RemoteException(message) {
    override fun toString(): String {
        return "IpcApiException: requestId=$requestId, code=$code," +
                "msg=${super.message}, " +
                " remoteStackTrace=\n$remoteStackTrace"
    }
}
