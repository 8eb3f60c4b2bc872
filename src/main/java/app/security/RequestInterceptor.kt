package app.security

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Locale

/** Sends every app-server request with the device language, so the server answers in it. */
class RequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .build()
        return chain.proceed(request)
    }
}
