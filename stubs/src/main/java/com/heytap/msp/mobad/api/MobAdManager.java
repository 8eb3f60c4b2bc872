// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();
    private volatile boolean initialized;

    public static MobAdManager getInstance() { return INSTANCE; }

    /** Init succeeds with an app id; the listener is answered on the main thread. */
    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        final boolean ok = context != null && appId != null && !appId.isEmpty();
        initialized = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (ok) listener.onSuccess(); else listener.onFailed("appId is empty");
        });
    }

    public boolean isSupportedMobile() { return true; }

    public boolean isInitialized() { return initialized; }

    public String getSdkVerName() { return "5.4.0"; }

    public void exit(Context context) { initialized = false; }
}
