// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class KsAdSDK {
    private static volatile SdkConfig config;
    private static volatile boolean started;
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    /** Keeps the config; a valid one (app id given) is accepted. */
    public static boolean init(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null || sdkConfig.appId == null || sdkConfig.appId.isEmpty()) {
            return false;
        }
        config = sdkConfig;
        return true;
    }

    /** Starts the SDK; the init callback is answered on the main thread. */
    public static void start() {
        final SdkConfig c = config;
        started = c != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (c == null || c.initCallback == null) return;
            c.initCallback.onSuccess();
        });
    }

    static boolean isStarted() { return started; }

    public static KsLoadManager getLoadManager() { return LOAD_MANAGER; }

    public static String getSDKVersion() { return "3.3.40"; }
}
