// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.MediationWaterfall;

public class TTAdSdk {
    private static volatile TTAdConfig config;
    private static volatile Context appContext;
    private static volatile boolean ready;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();
        void fail(int code, String msg);
    }

    /** Keeps the config; init itself never calls back (start does). */
    public static void init(Context context, TTAdConfig adConfig) {
        appContext = context.getApplicationContext();
        config = adConfig;
    }

    /** Starts the SDK: with an app id it is ready, the mediation inits its custom networks, and the callback says success. */
    public static void start(Callback callback) {
        final TTAdConfig c = config;
        final boolean ok = c != null && c.getAppId() != null && !c.getAppId().isEmpty();
        ready = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok && c.isUseMediation()) MediationWaterfall.initCustomAdns(appContext);
            if (callback == null) return;
            if (ok) callback.success(); else callback.fail(4000, "appId is empty");
        });
    }

    public static boolean isSdkReady() { return ready; }

    public static TTAdManager getAdManager() { return MANAGER; }
}
