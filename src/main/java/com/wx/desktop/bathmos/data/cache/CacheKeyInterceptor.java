/*
 * OkHttp interceptor that reads the request's cache-key header value, discards it, and forwards
 * the request unchanged.
 */
package com.wx.desktop.bathmos.data.cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheKeyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.header("WebResourceInterceptor-Key-Cache");
        return chain.proceed(request);
    }
}
