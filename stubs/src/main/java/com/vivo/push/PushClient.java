// Stand-in for the vivo push SDK (com.vivo.push): init, turning push on/off, and a reg id made from the app and device.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import pushstub.RegIds;

/**
 * A single shared client per process; turnOnPush reports 101 before initialize, while bindAlias
 * and getRegId report 102 while push is off. Here checkManifest never throws, unlike the vivo
 * SDK's manifest check.
 */
public class PushClient {
    private static PushClient instance;
    private final Context context;
    private PushConfig config;
    private boolean on;

    private PushClient(Context context) { this.context = context; }
    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context.getApplicationContext());
        return instance;
    }
    public boolean isSupport() { return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || Build.BRAND.toLowerCase().contains("vivo") || Build.BRAND.toLowerCase().contains("iqoo"); }
    public void checkManifest() throws VivoPushException {}
    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.agreePrivacy) throw new VivoPushException("privacy statement not agreed");
        this.config = config;
    }
    public void turnOnPush(IPushActionListener listener) { on = config != null; listener.onStateChanged(on ? 0 : 101); }
    public void turnOffPush(IPushActionListener listener) { on = false; listener.onStateChanged(0); }
    private String alias;
    public void bindAlias(String alias, IPushActionListener listener) {
        if (!on) { listener.onStateChanged(102); return; }
        this.alias = alias;
        listener.onStateChanged(0);
    }
    public void getRegId(IPushQueryActionListener listener) {
        if (!on) { listener.onFail(102); return; }
        listener.onSuccess(RegIds.make(context, "vivo"));
    }
}
