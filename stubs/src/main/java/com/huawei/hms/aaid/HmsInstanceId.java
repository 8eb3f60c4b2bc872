// Stand-in for the Huawei HMS push SDK (com.huawei.hms): the push token, made from the app and device.
package com.huawei.hms.aaid;

import android.content.Context;
import com.huawei.hms.common.ApiException;
import pushstub.RegIds;

public class HmsInstanceId {
    private static String token;
    private final Context context;
    private HmsInstanceId(Context context) { this.context = context; }
    public static HmsInstanceId getInstance(Context context) { return new HmsInstanceId(context.getApplicationContext()); }

    public String getToken(String appId, String scope) throws ApiException {
        if (token == null) token = RegIds.make(context, "hms:" + appId + ":" + scope);
        return token;
    }
    public void deleteToken(String appId, String scope) throws ApiException { token = null; }
}
