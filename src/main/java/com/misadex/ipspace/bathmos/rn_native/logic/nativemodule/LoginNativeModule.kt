/*
 * Exposes two login calls to JavaScript. Each subscribes to a Single from AccountApi and hands the
 * result to an observer that resolves or rejects the caller's promise. machineIdLogin runs the
 * request on the IO scheduler and delivers the result on the main thread, while startLogin both
 * subscribes and observes on the main thread.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import app.account.AccountApi

class LoginNativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    @ReactMethod
    fun machineIdLogin(machineId: Int, promise: Promise) {
        val api = AccountApi.get()
        api.machineIdLogin(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MachineIdLoginObserver(promise))
    }

    @ReactMethod
    fun startLogin(props: String, promise: Promise) {
        val api = AccountApi.get()
        // Because subscription happens on the main thread here, whatever getAccountAndLogin does
        // at subscribe time also runs there. The JavaScript string is passed as the third
        // argument.
        api.getAccountAndLogin("", false, props)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartLoginObserver(promise))
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    companion object {
        private const val REACT_CLASS = "LoginModule"
    }
}
