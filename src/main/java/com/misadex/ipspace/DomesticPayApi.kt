/*
 * Implements PayApi by returning a Single. Outside the main process the Single forwards the
 * parameters over IPC and parses the JSON reply into Response<String>. In the main process it runs
 * the payment manager in a main-thread coroutine. Only the most recent main-process payment
 * coroutine is tracked, so it can be cancelled when the next request arrives.
 */
package com.misadex.ipspace

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.desktop.api.paysdk.Response
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger3
import app.payment.PayApi
import app.util.ProcessUtil
import kotlin.coroutines.CoroutineContext

/**
 * 国内支付
 */
class DomesticPayApi : PayApi, CoroutineScope {
    /**
     * Runs the coroutines on the main dispatcher. The scope itself is never cancelled here.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var job: Job? = null
    override fun requestPay(params: String): Single<Response<String>> {
        Logger3.i("DomesticPay", "choosePay : 获取调用支付的是哪个进程 : " + ContextUtil.getInitializer().processName)
        return if (!ProcessUtil.isMainProcess()) {
            // forward the request to the paying process over IPC
            ContextUtil.getInitializer().ipcClient.requestSingle(
                    2, -4, params
            ).map {
                Gson().fromJson(
                        it,
                        object : TypeToken<Response<String>>() {}.type
                )
            }
        } else {
            // Cancels the coroutine of the previous request when requestPay is called, before the
            // new Single is subscribed.
            job?.cancel()
            // Work starts only on subscription. Each subscription launches a new coroutine and
            // overwrites job.
            Single.create { emitter ->
                job = launch {
                    try {
                        val res =
                                DomesticPayManager.INSTANCE.choosePaymentAndPay(params)
                        emitter.onSuccess(res)
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
        }
    }
}
