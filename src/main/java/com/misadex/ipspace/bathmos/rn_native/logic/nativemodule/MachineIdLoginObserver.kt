/*
 * Adapts the single String result of machineIdLogin to a React Native promise. Success resolves
 * the promise with the string, and failure logs the throwable and rejects the promise with it.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Promise

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import logging.Logger3

class MachineIdLoginObserver(private val promise: Promise) : SingleObserver<String> {
    override fun onSuccess(result: String) {
        Logger3.instance.d(TAG, "onSuccess: $result")
        promise.resolve(result)
    }

    override fun onError(e: Throwable) {
        Logger3.instance.e(TAG, "onError: ", e)
        promise.reject(e)
    }

    /**
     * The Disposable is not kept, so the subscription cannot be cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {
    }

    companion object {
        private const val TAG = "LoginNativeModule"
    }
}
