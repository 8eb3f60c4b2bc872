// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the receiver base class. The app's subclass (declared in the
// manifest) is found by the SDK's action and handed register results and messages.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override public void onReceive(Context context, Intent intent) {}
    public void onCommandResult(Context context, MiPushCommandMessage message) {}
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {}
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {}
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}

    static void deliverRegister(Context context, MiPushCommandMessage message) {
        PushMessageReceiver r = find(context);
        if (r != null) r.onReceiveRegisterResult(context, message);
    }

    /** Hands a pass-through message to the app's receiver, as the vendor's service does. */
    public static void deliver(Context context, MiPushMessage message) {
        PushMessageReceiver r = find(context);
        if (r != null) r.onReceivePassThroughMessage(context, message);
    }

    private static PushMessageReceiver find(Context context) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo ri : list) {
            try {
                return (PushMessageReceiver) Class.forName(ri.activityInfo.name).newInstance();
            } catch (Exception e) { /* not a push receiver */ }
        }
        return null;
    }
}
