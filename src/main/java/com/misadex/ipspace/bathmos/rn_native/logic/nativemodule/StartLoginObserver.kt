/*
 * Adapts the startLogin Single to a React Native promise. Its string result resolves the promise
 * and any error rejects it, and both outcomes are logged under the LoginNativeModule tag.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Promise

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import logging.Logger3

class StartLoginObserver(private val promise: Promise) : SingleObserver<String> {
    override fun onSuccess(t: String) {
        Logger3.instance.d(TAG, "onSuccess: $t")
        promise.resolve(t)
    }

    override fun onError(e: Throwable) {
        Logger3.instance.e(TAG, "onError: ", e)
        promise.reject(e)
    }

    /**
     * No reference to the Disposable is kept, so the login cannot be cancelled through this
     * observer.
     */
    override fun onSubscribe(d: Disposable) {
    }

    companion object {
        private const val TAG = "LoginNativeModule"
    }
}
