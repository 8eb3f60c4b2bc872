/*
 * Extension functions on RxJava Single that turn server responses into values or errors. Code 1
 * means accepted; any other code becomes ServiceRejectException with that code and the message, or
 * "" when msg is null. getBooleanResult and unwrapResult subscribe on the io scheduler.
 * wrapAsApiResult serializes the emitted value to JSON inside an IpcMessage tagged with requestId.
 */
package com.wx.desktop.core.httpapi

import com.google.gson.Gson
import com.wx.desktop.core.exception.ServerInternalException
import com.wx.desktop.core.exception.ServiceRejectException
import com.wx.desktop.core.httpapi.response.ItemResponse
import com.wx.desktop.core.httpapi.response.SimpleResultResponse

import io.reactivex.schedulers.Schedulers

import io.reactivex.Single

import app.ipc.IpcMessage

import logging.Logger3

/**
 * 从响应对象中提取错误码，如果是1的话提取数据,判断是否成功
 */
fun Single<SimpleResultResponse>.getBooleanResult(): Single<Boolean> {
    return map {
        // Unlike unwrapResult, a code 1 response with null content yields false instead of an
        // error.
        if (it.code == 1) {
            if (it.content != null) {
                Logger3.logger.debug("Single_extension", "getBooleanResult: content is ${it.content.isSuccess}")
                return@map it.content.isSuccess
            } else {
                Logger3.logger.debug("Single_extension", "getBooleanResult: content is null")
                return@map false
            }
        }
        throw ServiceRejectException(it.code, it.msg ?: "")
    }.subscribeOn(Schedulers.io())
}

/**
 * 从响应中提取错误码(必须)，如果是1的话提取数据，数据为空则抛出异常
 */
fun <T> Single<ItemResponse<T>>.unwrapResult(): Single<T> {
    return map {
        val data = it.data
        // Data is read into a local first so the null check and the returned value use the same
        // reference.
        if (it.code == 1 && data != null) {
            return@map data
        } else if (it.code == 1 && data == null) {
            throw ServerInternalException("无效响应数据， code=0 and  数据为null")
        } else {
            throw ServiceRejectException(it.code, it.msg ?: "")
        }
    }.subscribeOn(Schedulers.io())
}

/**
 * 通过gson 包一层，转成业务类型
 */
fun <T> Single<T>.wrapAsApiResult(requestId: String): Single<IpcMessage> {
    return map {
        // A new Gson with default settings is created for each emission, and the whole value
        // becomes the message body.
        IpcMessage(requestId, Gson().toJson(it))
    }
}
