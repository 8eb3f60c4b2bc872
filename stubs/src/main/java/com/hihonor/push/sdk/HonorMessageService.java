// Stand-in for the Honor push SDK (com.hihonor.push.sdk): the service base class the SDK hands messages and tokens to.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
    public void onNewToken(String token) {}
    public void onMessageReceived(HonorPushDataMsg message) {}
}
