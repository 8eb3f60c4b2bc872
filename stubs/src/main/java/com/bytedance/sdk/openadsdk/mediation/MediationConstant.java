// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation;

public class MediationConstant {
    public enum AdIsReadyStatus { AD_IS_READY, AD_IS_NOT_READY, AD_IS_EXPIRED }

    public enum BiddingLossReason {
        LOW_PRICE(1), TIME_OUT(2), NO_AD(3), AD_DATA_ERROR(4), OTHER(10001);

        private final int lossReason;

        BiddingLossReason(int lossReason) { this.lossReason = lossReason; }

        public int getLossReason() { return lossReason; }
    }
}
