/*
 * Sends a payment request across processes or straight to DomesticPayManager, and returns an
 * RxJava Single either way. Outside the main process, the params go through the app's IPC client,
 * and the JSON string that comes back is parsed into a Response. In the main process, the payment
 * runs as a coroutine on a main-thread scope that is bridged into the Single. The shared job field
 * means a new pay call cancels the previous main-process payment.
 */
package com.misadex.ipspace

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.desktop.api.domestic.IDomesticPayProvider
import com.wx.desktop.api.paysdk.Response
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.AppLogger
import app.util.ProcessUtil

class DomesticPayProvider : IDomesticPayProvider, CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private var job: Job? = null

    private fun mapResponse(rst: Any?): Response<String> {
        return Gson().fromJson(rst as String, (object : TypeToken<Response<String?>?>() {}.type))
    }

    override fun pay(params: String): Single<Response<String>> {
        AppLogger.singleton.i(
            "DomesticPay",
            "choosePay : 获取调用支付的是哪个进程 : " + ContextUtil.getApp().getProcessName()
        )
        if (!ProcessUtil.isMainProcess()) {
            return ContextUtil.getApp().getIpcClient().requestSingle(2, -4, params)
                .map { o: Any -> this.mapResponse(o) }
        } else {
            // Cancelling happens when pay is called, not when the new Single is subscribed, so a
            // running main-process payment ends as soon as another pay is requested.
            job?.let {
                it.cancel()
            }
            return Single.create { emitter ->
                job = launch {
                    try {
                        val mgr = DomesticPayManager.getInstance()
                        val result = mgr.pay(params)
                        emitter.onSuccess(result)
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }.also { j ->
                    j.invokeOnCompletion { cause ->
                        if (cause != null && !emitter.isDisposed) {
                            // Reports a job that was cancelled before its body ran, which the
                            // catch block never sees. The isDisposed check skips emitters that
                            // already received a result or an error.
                            emitter.onError(cause)
                        }
                    }
                }
            }
        }
    }
}
