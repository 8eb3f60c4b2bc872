/*
 * An OkHttp interceptor that lets a request proceed only while SpUtils.isCheckPlocy() is true.
 * Otherwise it logs a warning and throws SecurityProtocolException before the request goes any
 * further.
 */
package app.security

import logging.Logger3
import com.wx.desktop.common.network.http.exception.SecurityProtocolException
import com.wx.desktop.common.util.SpUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class SecurityInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The flag is read on every request, so a change to it takes effect from the next call.
        if (SpUtils.isCheckPlocy()) {
            return chain.proceed(chain.request())
        } else {
            val exception = SecurityProtocolException("Not Allowed. CTA not pass")
            Logger3.w("SecurityInterceptor", "SecurityProtocolException:CTA permission Unapproved")
            throw exception
        }
    }
}
