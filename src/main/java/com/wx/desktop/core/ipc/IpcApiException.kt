package com.wx.desktop.core.ipc

import android.os.RemoteException

/**
 * 预期之内的远端异常
 * @param requestId 请求Id
 * @param code 返回码
 * @param message 异常描述
 * @param remoteStackTrace 远端源堆栈信息
 */
class IpcApiException(
    val requestId: String,
    val code: Int,
    message: String? = "",
    val remoteStackTrace: String,
) :
    RemoteException(message) {
    /**
     * Replaces Throwable's default text so logs carry requestId, code and the remote stack trace.
     */
    override fun toString(): String {
        // A null message prints as "msg=null".
        return "IpcApiException: requestId=${requestId}, code=${code},msg=${super.message}," +
                " " +
                " remoteStackTrace=\n" +
                remoteStackTrace
    }
}
