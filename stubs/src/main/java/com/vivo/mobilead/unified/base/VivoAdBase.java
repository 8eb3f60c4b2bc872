// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.unified.base;

import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.manager.VivoAdManager;

/** What the SDK's unified ads share: a load answered on the main thread, bidding price and notices. */
public abstract class VivoAdBase {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final AdParams params;
    protected boolean loaded;
    protected boolean destroyed;

    protected VivoAdBase(AdParams params) {
        this.params = params;
    }

    /** The error a load ends with, or null when it fills: the SDK needs init and a position id. */
    protected VivoAdError loadError() {
        if (!VivoAdManager.isInitialized()) return new VivoAdError(402, "sdk not initialized");
        if (params == null || params.getPositionId() == null || params.getPositionId().isEmpty()) return new VivoAdError(40218, "position id is empty");
        return null;
    }

    public int getPrice() {
        return loaded ? 100 : -1;
    }

    public void sendWinNotification(int price) {}

    public void sendLossNotification(int reason, int price) {}

    public void destroy() {
        destroyed = true;
    }
}
