// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;

    public AdExposureFailedReason setWinEcpm(int winEcpm) {
        this.winEcpm = winEcpm;
        return this;
    }
}
