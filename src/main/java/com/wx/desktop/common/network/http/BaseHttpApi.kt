/*
 * Adapts asynchronous IPC calls to coroutine-based request handling. handleAsync wraps each call
 * in a Single that runs the subclass's processRequest on Dispatchers.IO and passes its IpcMessage,
 * or any thrown error, to the subscriber. Synchronous handle always throws unless a subclass
 * overrides it. parseJson turns the payload into a request object and reports a bad payload
 * through that same error path.
 */
package com.wx.desktop.common.network.http

import app.ipc.IpcHandler
import app.ipc.IpcMessage
import com.misadex.exception.IpcApiException
import com.google.gson.Gson
import io.reactivex.Single
import java.security.InvalidParameterException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseHttpApi : IpcHandler {

    protected abstract suspend fun processRequest(
        requestId: String, action: Int, jsonData: String?
    ): IpcMessage

    /**
     * 不支持同步调用，子类如需同步调用请重载此方法。
     */
    @Throws(IpcApiException::class)
    override fun handle(action: Int, jsonData: String?): String {
        throw UnsupportedOperationException("BaseHttpApi：如果有ipc同步调用方法的话，子类需重载此方法 no sync api call supported.")
    }

    override fun handleAsync(
        requestId: String,
        action: Int,
        jsonData: String?
    ): Single<IpcMessage> {
        return Single.create<IpcMessage> { emitter ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response: IpcMessage = processRequest(requestId, action, jsonData)
                    emitter.onSuccess(response)
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
            }
        }
    }

    protected fun <T> parseJson(jsonData: String?, javaClass: Class<T>): T {
        if (jsonData == null) {
            throw InvalidParameterException("jsonData is null")
        }

        val gson = Gson()
        val result = gson.fromJson(jsonData, javaClass)
        // Gson yields null for empty text or a JSON null literal, so those payloads are rejected
        // here too.
        if (result == null) {
            throw InvalidParameterException("invalid jsonData $jsonData")
        }
        return result
    }
}
