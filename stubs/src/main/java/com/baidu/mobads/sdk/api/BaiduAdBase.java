// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** What the SDK's ads share: main-thread answers, eCPM level and bidding notices. */
public abstract class BaiduAdBase {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String adPlaceId;
    protected boolean ready;
    protected boolean destroyed;

    protected BaiduAdBase(String adPlaceId) { this.adPlaceId = adPlaceId; }

    /** Null when a load can fill (SDK initialised, ad place id given), else the failure text. */
    protected String loadError() {
        if (!BDAdConfig.initialized) return "sdk not init";
        if (adPlaceId == null || adPlaceId.isEmpty()) return "adPlaceId is empty";
        return null;
    }

    public String getECPMLevel() { return ready ? "100" : ""; }

    public void biddingSuccess(String price, Map<String, Object> info) {}

    public void biddingFail(String reason, Map<String, Object> info) {}

    public boolean isReady() { return ready && !destroyed; }

    public void destroy() { destroyed = true; ready = false; }
}
