// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private static volatile boolean initialized;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    /** Init succeeds when a media id is given; the callback comes on the main thread. */
    public void init(Application application, VAdConfig config, VInitCallback callback) {
        final boolean ok = application != null && config != null && config.getMediaId() != null && !config.getMediaId().isEmpty();
        initialized = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (ok) callback.suceess();
            else callback.failed(new VivoAdError(402, "media id is empty"));
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
