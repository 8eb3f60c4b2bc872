package com.wx.support

import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.request.ChangeRoleReq
import com.wx.desktop.core.httpapi.request.PostPingReq
import com.wx.desktop.core.httpapi.request.UploadPhoneDataReq
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.launch

/**
 * Adapts the suspend HTTP calls to RxJava Singles for callers that still use Rx.
 */
object HttpCoroutineHelper {

    private fun launchChangeRole(
        url: String,
        req: ChangeRoleReq,
        emitter: SingleEmitter<Boolean>
    ) {
        // Runs on the app-wide scope (Dispatchers.Default), not on the subscriber's scheduler.
        ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().changeRole(url, req)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                // Every throwable, including coroutine cancellation, is forwarded as onError, so
                // the Single always terminates.
                emitter.onError(ex)
            }
        }
    }

    private fun launchPostPing(
        url: String,
        req: PostPingReq,
        emitter: SingleEmitter<PingResponse>
    ) {
        ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().postPing2(url, req)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                emitter.onError(ex)
            }
        }

    }

    private fun launchUploadPhoneData(
        url: String,
        uploadPhoneDataReq: UploadPhoneDataReq,
        emitter: SingleEmitter<Boolean>
    ) {
        ContextUtil.assertInit().getScope().launch {
            try {
                val result = ContextUtil.assertInit().getHttpApi().uploadPhoneData2(url, uploadPhoneDataReq)
                emitter.onSuccess(result)
            } catch (ex: Throwable) {
                emitter.onError(ex)
            }
        }
    }

    fun changeRole(url: String, req: ChangeRoleReq): Single<Boolean> {
        // Single.create is lazy. Nothing is sent until subscription, and each subscription
        // launches a separate request.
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
