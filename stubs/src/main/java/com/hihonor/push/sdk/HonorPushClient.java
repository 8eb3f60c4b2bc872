// Stand-in for the Honor push SDK (com.hihonor.push.sdk): init, token (made from the app and device), notification switch.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import pushstub.RegIds;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;
    private String token;
    private boolean notificationOn = true;

    public static HonorPushClient getInstance() { return INSTANCE; }
    public boolean checkSupportHonorPush(Context context) { return "honor".equalsIgnoreCase(Build.MANUFACTURER); }
    public void init(Context context, boolean autoInitToken) { this.context = context.getApplicationContext(); }

    /**
     * Here the token is built locally from the app and device and answered at once, rather than
     * issued by the Honor push server as in the real SDK.
     */
    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) { callback.onFailure(-1, "not initialized"); return; }
        if (token == null) token = RegIds.make(context, "honor");
        callback.onSuccess(token);
    }
    public void deletePushToken(HonorPushCallback<Void> callback) { token = null; callback.onSuccess(null); }
    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) { notificationOn = true; callback.onSuccess(null); }
    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) { notificationOn = false; callback.onSuccess(null); }
}
