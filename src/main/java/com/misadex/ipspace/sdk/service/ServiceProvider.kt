/*
 * Serves cross-process call requests as a content provider. Each call checks the caller's package,
 * sets up the main-process runtime, and passes the method name, caller and argument to the
 * invoker, then packs the result or error into a Bundle. Setup runs on the main thread while the
 * calling thread waits up to three seconds for it. For setFeature, a shared in-progress flag is
 * raised before the invoke and lowered in finally.
 */
package com.misadex.ipspace.sdk.service

import android.os.Bundle
import app.datastore.PreferenceUtil
import app.service.ServiceApiInvoker
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.util.ContextUtil
import com.wx.open.service.ApiOnlyContentProvider
import com.wx.open.service.results.SdkResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import logging.Logger3
import runtime.AppRuntime

class ServiceProvider : ApiOnlyContentProvider() {

    /**
     * Synchronized, so concurrent calls run setup one at a time, and it runs again on every call.
     */
    @Synchronized
    private fun initSdk() {
        val countDownLatch = CountDownLatch(1)
        AndroidSchedulers.mainThread().scheduleDirect {
            initMainProcess(countDownLatch)
        }
        try {
            // If the main thread does not run the init within 3000 ms, ok is false and the call
            // goes on with only a log line.
            val ok = countDownLatch.await(3000L, TimeUnit.MILLISECONDS)
            Logger3.i("SdkApi::Provider", "init: initMainProcess ok=$ok")
            // If the provider has no context, context!! throws, and the catch below logs it rather
            // than failing the call.
            PreferenceUtil.ensureInit(context!!)
            Logger3.i("SdkApi::Provider", "init: context=" + ContextUtil.getApplication())
        } catch (e: Throwable) {
            Logger3.e("SdkApi::Provider", "init: ", e)
        }
    }

    private fun initMainProcess(countDownLatch: CountDownLatch) {
        AppRuntime.getInstance().initMainProcess()
        countDownLatch.countDown()
    }

    override fun call(
        authority: String,
        method: String,
        arg: String?,
        bundle: Bundle?,
    ): Bundle? {
        val tag = "SdkApi::Provider"
        // A null or throwing callingPackage lookup returns error 30007 before any setup or invoke.
        val callingPackage = try {
            this.callingPackage ?: run {
                return SdkResponse.createErrResponse(30007, "callingPackage is null")
            }
        } catch (e: Throwable) {
            Logger3.e(tag, "call: ", e)
            return SdkResponse.createErrResponse(30007, "callingPackage $e")
        }
        initSdk()
        Logger3.i(tag, "call method = $method,  args=$arg, extras = $bundle ${this.callingPackage}")
        return try {
            if ("setFeature" == method) {
                val initializer = ContextUtil.getInitializer()
                if (initializer != null) {
                    val state = initializer.getSetFeatureState()
                    if (state != null) {
                        state.setInProgress(true)
                    }
                }
                SystemLogSwitchMonitor.toggleLogBySystemSwitch()
            }
            SdkResponse.toBundle(ServiceApiInvoker.invokeServiceMethod(method, callingPackage, arg))
        } catch (e: NoSuchMethodException) {
            Logger3.w(tag, "call: no such method=$method", e)
            SdkResponse.createErrResponse(10007, "no such method:$method")
        } catch (e: Throwable) {
            Logger3.w(tag, "call invoke error $e")
            // Only a CodedException wrapped by InvocationTargetException keeps its own code and
            // message; anything else, including an unwrapped CodedException, becomes 30007.
            if (e is InvocationTargetException && e.cause is CodedException) {
                val codedException = e.cause as CodedException
                Logger3.w(tag, "call CodedException", codedException)
                SdkResponse.createErrResponse(codedException.code, codedException.message)
            } else {
                Logger3.e(tag, "call INTERNAL_ERR", e)
                SdkResponse.createErrResponse(30007, "invoke method error ${e.cause?.message}")
            }
        } finally {
            if ("setFeature" == method) {
                val initializer = ContextUtil.getInitializer()
                if (initializer != null) {
                    val state = initializer.getSetFeatureState()
                    if (state != null) {
                        state.setInProgress(false)
                    }
                }
            }
        }
    }
}
