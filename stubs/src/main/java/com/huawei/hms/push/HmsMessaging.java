// Stand-in for the Huawei HMS push SDK (com.huawei.hms): turning push on and off.
package com.huawei.hms.push;

import android.content.Context;
import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static boolean on = true;
    public static HmsMessaging getInstance(Context context) { return new HmsMessaging(); }
    public Task<Void> turnOnPush() { on = true; return new Task<>(null); }
    public Task<Void> turnOffPush() { on = false; return new Task<>(null); }
    public static boolean isOn() { return on; }
}
