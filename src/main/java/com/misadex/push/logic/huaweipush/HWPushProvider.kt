/*
 * Adapts HMS push to the shared PushProvider contract. isSupport requires a Huawei manufacturer
 * and available HMS. register obtains the token through getRegisterId and reports success or
 * failure to the push receiver. enablePush and disablePush suspend until the HMS Task finishes,
 * through EnablePushListener and DisablePushListener. The token is cached in regId, which
 * getRegisterId fills and unRegister clears.
 */
package com.misadex.push.logic.huaweipush

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import logging.Logger3
import app.push.PushProvider
import pushbean.PushPlatformInfo
import push.PushService
import com.misadex.push.logic.exception.PushException
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiMobileServicesUtil
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import com.wx.desktop.api.push.bean.PushPlatformType
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import kotlin.coroutines.resumeWithException

@Keep
class HWPushProvider : PushProvider() {
    /**
     * Cached token. Once it is non-empty, getRegisterId returns it without asking HMS again, until
     * unRegister deletes the token and clears it.
     */
    private var regId: String? = null

    /**
     * An ApiException from deleteToken is logged and swallowed. In that case regId keeps its old
     * value, so getRegisterId still returns the cached token.
     */
    override suspend fun unRegister(context: Context) {
        try {
            HmsInstanceId.getInstance(context).deleteToken(
                "YOUR_HMS_APP_ID",
                "HCM"
            )
            // regId is cleared only after deleteToken returns without throwing, so the next
            // getRegisterId asks HMS again.
            regId = null
        } catch (e: ApiException) {
            Logger3.e("HWPushProvider", "delete token failed, ${e.message}")
        }
    }

    /**
     * Suspends until DisablePushListener resumes the continuation from the Task result. If
     * turnOffPush or addOnCompleteListener throws first, the catch resumes with a PushException
     * instead, and the caller sees that exception thrown.
     */
    @Throws(PushException::class)
    override suspend fun disablePush(context: Context): Unit =
        suspendCancellableCoroutine { continuation ->
            try {
                HmsMessaging.getInstance(context).turnOffPush()
                    .addOnCompleteListener(DisablePushListener(continuation))
            } catch (e: Exception) {
                val exception = PushException("Huawei Push disablePush error, ${e.message}")
                continuation.resumeWithException(exception)
            }
        }

    @Throws(PushException::class)
    override suspend fun enablePush(context: Context): Unit =
        suspendCancellableCoroutine { continuation ->
            try {
                // Same bridge as disablePush, except that a synchronous failure is also logged
                // before the PushException is delivered.
                HmsMessaging.getInstance(context).turnOnPush()
                    .addOnCompleteListener(EnablePushListener(continuation))
            } catch (e: Exception) {
                val errorMsg = "Huawei Push enablePush error, ${e.message}"
                Logger3.e("HWPushProvider", errorMsg)
                continuation.resumeWithException(PushException(errorMsg))
            }
        }

    override fun getPlatformName(): String {
        return PushPlatformType.HUAWEI.value
    }

    override suspend fun getRegisterId(context: Context): String? {
        // Only a non-null, non-empty cached token skips HMS. An empty string from an earlier
        // getToken call is stored but not reused, so the next call queries again.
        if (regId.isNullOrEmpty().not()) {
            return regId
        }
        // Yields null when the block exceeds 4000 ms or when getToken throws ApiException.
        // Otherwise it yields the token as returned.
        return withTimeoutOrNull(4000L) {
            try {
                regId = HmsInstanceId.getInstance(context)
                    .getToken("YOUR_HMS_APP_ID", "HCM")
                regId
            } catch (e: ApiException) {
                Logger3.e("HWPushProvider", "getRegisterId error : ${e.message}")
                null
            }
        }
    }

    override suspend fun isSupport(context: Context): Boolean {
        // Exact match after lowercasing: "HUAWEI" becomes "huawei" and passes. Any other
        // manufacturer returns false without querying HMS.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        if (manufacturer != "huawei") return false
        val available = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context)
        Logger3.i("HWPushProvider", "isSupport  available = $available")
        // Only ConnectionResult.SUCCESS counts as supported. Every other availability code gives
        // false.
        return available == ConnectionResult.SUCCESS
    }

    override suspend fun register(context: Context) {
        val id = getRegisterId(context)
        val pushReceiver = PushService.get().getPushReceiver()
        // A null result (timeout or error) and an empty token both go to onRegisterFail. Only a
        // non-empty token is reported with onRegisterSucceed.
        if (id.isNullOrEmpty()) {
            pushReceiver?.onRegisterFail("register Push RegId is empty")
        } else {
            val pushPlatformInfo = PushPlatformInfo(PushPlatformType.HUAWEI.value, id)
            pushReceiver?.onRegisterSucceed(pushPlatformInfo)
        }
    }

}
