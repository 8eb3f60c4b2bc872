// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.MobAdManager;

/** What the SDK's ads share: main-thread answers, eCPM and ranking notices. */
public abstract class MobAdBase {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String posId;
    protected boolean ready;
    protected boolean destroyed;
    private int bidEcpm = -1;

    protected MobAdBase(String posId) { this.posId = posId; }

    /** Null when a load can fill (SDK initialised, position id given), else the failure text. */
    protected String loadError() {
        if (!MobAdManager.getInstance().isInitialized()) return "sdk not init";
        if (posId == null || posId.isEmpty()) return "posId is empty";
        return null;
    }

    public int getECPM() { return ready ? 100 : -1; }

    public void setBidECPM(int ecpm) { bidEcpm = ecpm; }

    public void notifyRankWin(int price) {}

    public void notifyRankLoss(int reason, String winner, int price) {}

    public boolean isReady() { return ready && !destroyed; }

    public void destroyAd() { destroyed = true; ready = false; }
}
