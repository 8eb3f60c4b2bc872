// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): registration gives a reg id made from the app and device;
// the result reaches the app's PushMessageReceiver through PushMessageReceiver.deliver (the vendor's service does it on a device).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import java.util.Arrays;
import pushstub.RegIds;

public class MiPushClient {
    private static String regId;
    private static boolean enabled = true;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = RegIds.make(context, "mi:" + appId);
        if (Logger.logger != null) Logger.logger.log("registerPush " + context.getPackageName());
        PushMessageReceiver.deliverRegister(context, new MiPushCommandMessage("register", Arrays.asList(regId), 0L, null));
    }
    public static void unregisterPush(Context context) { regId = null; }
    public static String getRegId(Context context) { return regId; }
    public static void enablePush(Context context) { enabled = true; }
    public static void disablePush(Context context) { enabled = false; }
}
