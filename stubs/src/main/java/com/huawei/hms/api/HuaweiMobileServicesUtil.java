// Stand-in for the Huawei HMS push SDK (com.huawei.hms): HMS Core is taken as installed.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiMobileServicesUtil {
    public static int isHuaweiMobileServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
