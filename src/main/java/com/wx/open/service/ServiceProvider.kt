/*
 * Exposes SDK methods to other apps through the content provider call entry point. Each call first
 * requires a caller package, then runs initProcess. It then hands the method name, caller and args
 * to ServiceInvoker and wraps the result in a Bundle. Failures become error Bundles carrying a
 * numeric code, and success and invocation errors are each recorded as tracking events.
 */
package com.wx.open.service

import android.os.Bundle
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.util.ContextUtil
import com.wx.open.service.results.SdkResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import app.datastore.PreferenceUtil
import qc.TrackManager
import ud.ServiceInvoker
import logging.Logger3
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ServiceProvider : ApiOnlyContentProvider() {

    /**
     * Synchronized, so concurrent calls run it one at a time; it runs on every call, not only the
     * first. If the main-thread task does not finish within 3000 ms, await returns false, which is
     * only logged, and preference initialization still proceeds.
     */
    @Synchronized
    private fun initProcess() {
        //初始化
        val latch = CountDownLatch(1)
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            ISupportProvider.FACTORY.resolve().initSupport()
            latch.countDown()
        })
        try {
            val initOk = latch.await(3000, TimeUnit.MILLISECONDS)
            Logger3.i(TAG, "init: initMainProcess ok=$initOk")

            PreferenceUtil.ensureInit(context!!)
            Logger3.i(TAG, "init: context=${ContextUtil.getContext()}")
        } catch (t: Throwable) {
            Logger3.e(TAG, "init: ", t)
        }
    }

    override fun call(authority: String, method: String, args: String?, extras: Bundle?): Bundle? {
        // A null calling package or an exception while reading it both return error 30007 before
        // any initialization runs.
        val caller = try {
            callingPackage ?: return SdkResponse.createErrResponse(
                30007,
                "callingPackage is null"
            )
        } catch (e: Throwable) {
            Logger3.e(TAG, "call: ", e)
            return SdkResponse.createErrResponse(
                30007,
                "callingPackage $e"
            )
        }
        initProcess()

        Logger3.i(TAG, "call method = $method,  args=$args, extras = $extras " + callingPackage)
        try {
            // The feature is enabled only for the duration of this invocation; the finally block
            // disables it again whether the call succeeds or throws.
            if (method == "setFeature") {
                //temporarily enable the feature while this call runs
                ContextUtil.app()?.featureConfig()?.setFeatureEnabled(true)
                SystemLogSwitchMonitor.update()
            }

            val resp = SdkResponse.toBundle(ServiceInvoker.invoke(method, caller, args))
            TrackManager.getInstance().track("EVENT_SDK_PROVIDER_CALL_SUCCESS", "method=$method&args=$args")
            return resp
        } catch (e: NoSuchMethodException) {
            Logger3.w(TAG, "call: no such method=$method", e)
            return SdkResponse.createErrResponse(
                10007,
                "no such method:$method"
            )
        } catch (t: Throwable) {
            TrackManager.getInstance().track("EVENT_SDK_PROVIDER_CALL_ERR", "error=${t.message}")
            Logger3.w(TAG, "call invoke error $t")
            // Reflection wraps the target's exception in InvocationTargetException. When its cause
            // is a CodedException, that exception's own code and message go back to the caller.
            // Anything else yields 30007 with the cause's message, which may be null.
            return if (t is InvocationTargetException && t.cause is CodedException) {
                //解析异常信息
                val e = t.cause as CodedException
                Logger3.w(TAG, "call CodedException", e)
                SdkResponse.createErrResponse(e.code, e.message)
            } else {
                Logger3.e(TAG, "call INTERNAL_ERR", t)
                SdkResponse.createErrResponse(
                    30007,
                    "invoke method error ${t.cause?.message}"
                )
            }
        } finally {
            if (method == "setFeature") {
                ContextUtil.app()?.featureConfig()?.setFeatureEnabled(false)
            }
        }
    }

    companion object {
        const val TAG = "SdkApi::Provider"
    }

}
