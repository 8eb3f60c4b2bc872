// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.manager;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;

/** What the mediation knows of a filled ad: the winning network's slot and price; destroy frees the adapter. */
public class MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm;
    private final MediationCustomBaseLoader adapter;

    public MediationBaseManager(MediationAdEcpmInfo showEcpm, MediationCustomBaseLoader adapter) {
        this.showEcpm = showEcpm;
        this.adapter = adapter;
    }

    public MediationAdEcpmInfo getShowEcpm() { return showEcpm; }

    public boolean isReady() { return adapter == null || adapter.isReadyStatus(); }

    public void destroy() {
        if (adapter != null) adapter.onDestroy();
    }
}
