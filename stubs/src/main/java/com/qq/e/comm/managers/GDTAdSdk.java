// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {
    private static volatile String appId;
    private static volatile boolean started;

    public interface OnStartListener {
        void onStartSuccess();
        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) { appId = id; }

    /** Starts with the app id given to init; the listener is answered on the main thread. */
    public static void start(OnStartListener listener) {
        final boolean ok = appId != null && !appId.isEmpty();
        started = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (ok) listener.onStartSuccess(); else listener.onStartFailed(new IllegalStateException("appId is empty"));
        });
    }

    public static boolean isStarted() { return started; }
}
