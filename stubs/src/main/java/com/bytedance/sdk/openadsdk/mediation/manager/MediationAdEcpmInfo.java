// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String sdkName;
    private final String slotId;
    private final String ecpm;

    public MediationAdEcpmInfo(String sdkName, String slotId, String ecpm) {
        this.sdkName = sdkName;
        this.slotId = slotId;
        this.ecpm = ecpm;
    }

    public String getSdkName() { return sdkName; }
    public String getSlotId() { return slotId; }
    public String getEcpm() { return ecpm; }
}
