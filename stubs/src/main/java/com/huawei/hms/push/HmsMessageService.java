// Stand-in for the Huawei HMS push SDK (com.huawei.hms): the service base class the SDK hands messages and tokens to.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
    public void onMessageReceived(RemoteMessage message) {}
    public void onNewToken(String token) {}
}
