// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomServiceConfig {
    private final String adnNetworkName;
    private final String adnNetworkSlotId;
    private final int biddingType;

    public MediationCustomServiceConfig(String adnNetworkName, String adnNetworkSlotId, int biddingType) {
        this.adnNetworkName = adnNetworkName;
        this.adnNetworkSlotId = adnNetworkSlotId;
        this.biddingType = biddingType;
    }

    public String getADNNetworkName() { return adnNetworkName; }
    public String getADNNetworkSlotId() { return adnNetworkSlotId; }
    public int getBiddingType() { return biddingType; }
}
