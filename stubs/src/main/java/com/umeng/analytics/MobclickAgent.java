// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no public registry serves:
// events go to the Android log instead of Umeng's servers.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static boolean catchUncaughtExceptions = true;

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", "event " + eventId + " " + map);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }
}
