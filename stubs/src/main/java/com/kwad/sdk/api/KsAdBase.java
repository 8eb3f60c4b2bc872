// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.api.model.AdExposureFailedReason;

/** What the SDK's ads share: main-thread answers, eCPM and bidding notices. */
public abstract class KsAdBase {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final long posId;
    private int bidEcpm = -1;
    protected boolean shown;

    protected KsAdBase(long posId) { this.posId = posId; }

    public int getECPM() { return 100; }

    public void setBidEcpm(int ecpm) { bidEcpm = ecpm; }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {}
}
