// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.comm;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/** What the SDK's ads share: main-thread answers, eCPM and bidding notices. */
public abstract class GdtAdBase implements IBidding {
    /** How long the network takes to answer a load. */
    public static final long LOAD_LATENCY_MS = 100L;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String posId;
    protected boolean loaded;
    protected boolean shown;

    protected GdtAdBase(String posId) { this.posId = posId; }

    /** The error a load ends with, or null when it fills: the SDK must be started and the position id given. */
    protected AdError loadError() {
        if (!GDTAdSdk.isStarted()) return new AdError(2003, "sdk not started");
        if (posId == null || posId.isEmpty()) return new AdError(4001, "posId is empty");
        return null;
    }

    public boolean isValid() { return loaded && !shown; }

    @Override public int getECPM() { return loaded ? 100 : -1; }

    @Override public void sendWinNotification(Map<String, Object> map) {}

    @Override public void sendLossNotification(Map<String, Object> map) {}
}
