/*
 * Adapts suspend calls on the shared HttpApi into RxJava Singles. Each public method returns a
 * cold Single.create, so every subscription launches its own coroutine in the context's shared
 * scope. That coroutine completes the emitter with the result or the thrown error. Disposing the
 * subscription runs the registered cancellable, which cancels the coroutine's job.
 */
package com.wx.support

import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.request.ChangeRoleReq
import com.wx.desktop.core.httpapi.request.PostPingReq
import com.wx.desktop.core.httpapi.request.UploadPhoneDataReq
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.launch

object HttpCoroutineHelper {

    /**
     * All three launch helpers follow one pattern: launch, deliver the result, forward any
     * failure, then bind the job to the emitter.
     */
    private fun launchChangeRole(
        url: String,
        req: ChangeRoleReq,
        emitter: SingleEmitter<Boolean>
    ) {
        val job = ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().changeRole(url, req)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                // Every throwable, including coroutine cancellation, is forwarded as an error unless
                // the subscriber has already disposed, so the Single always terminates.
                emitter.tryOnError(ex)
            }
        }
        // When the subscriber disposes, the coroutine is cancelled instead of finishing a request
        // whose result nobody reads.
        emitter.setCancellable { job.cancel() }
    }

    private fun launchPostPing(
        url: String,
        req: PostPingReq,
        emitter: SingleEmitter<PingResponse>
    ) {
        val job = ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().postPing2(url, req)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                // tryOnError drops the error once the Single is disposed, where onError would
                // route it to RxJava's global handler.
                emitter.tryOnError(ex)
            }
        }
        emitter.setCancellable { job.cancel() }

    }

    private fun launchUploadPhoneData(
        url: String,
        uploadPhoneDataReq: UploadPhoneDataReq,
        emitter: SingleEmitter<Boolean>
    ) {
        val job = ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().uploadPhoneData(url, uploadPhoneDataReq)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                emitter.tryOnError(ex)
            }
        }
        emitter.setCancellable { job.cancel() }
    }

    /**
     * Nothing is sent until subscription, and each subscription sends the request again.
     */
    fun changeRole(url: String, req: ChangeRoleReq): Single<Boolean> {
        return Single.create { emitter ->
            launchChangeRole(url, req, emitter)
        }
    }

    fun postPing(url: String, req: PostPingReq): Single<PingResponse> {
        return Single.create { emitter ->
            launchPostPing(url, req, emitter)
        }
    }

    fun uploadPhoneData(url: String, uploadPhoneDataReq: UploadPhoneDataReq): Single<Boolean> {
        return Single.create { emitter ->
            launchUploadPhoneData(url, uploadPhoneDataReq, emitter)
        }
    }

}
