/*
 * OkHttp interceptor that stamps each outgoing request with app and device headers. It reads the
 * app version, device id and manufacturer through AdSdkUtils and Base64-encodes the lower-cased
 * manufacturer. Each header then goes through replaceHeader. If gathering or building fails, the
 * request goes on unchanged.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public Context context;
    public String appId;

    public HeaderInterceptor(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Request.Builder builder = request.newBuilder();

            String appVersion = AdSdkUtils.getAppVersion(context);
            String manufacturer = AdSdkUtils.getDeviceManufacturer().toLowerCase();
            String deviceKey = AdSdkUtils.getOwnDeviceId(context);

            replaceHeader(builder, "Version", appVersion);
            replaceHeader(builder, "Device-Key", deviceKey);
            String product = "";
            try {
                // NO_WRAP keeps the value on one line, as header values cannot contain line
                // breaks; a failure leaves product empty, so Device-Product is omitted.
                product = Base64.encodeToString(manufacturer.getBytes(), Base64.NO_WRAP).replaceAll("", "");
            } catch (Exception e) {
            }

            replaceHeader(builder, "Device-Product", product);
            replaceHeader(builder, "App-Id", appId);
            replaceHeader(builder, "Sdk-Version", "2.8.5");
            request = builder.build();
        } catch (Exception e) {
            // ignore
        }

        return chain.proceed(request.newBuilder().build());
    }

    /**
     * Removing first leaves at most one value per header; an empty value leaves the header absent,
     * e.g. an empty device id drops Device-Key.
     */
    public final void replaceHeader(Request.Builder builder, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        builder.removeHeader(key);
        if (TextUtils.isEmpty(value) == false) {
            builder.addHeader(key, value);
        }
    }
}
