// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private final Builder b;

    private AdSlot(Builder b) { this.b = b; }

    public String getCodeId() { return b.codeId; }
    public int getImgAcceptedWidth() { return b.imgWidth; }
    public int getImgAcceptedHeight() { return b.imgHeight; }
    public float getExpressViewAcceptedWidth() { return b.expressWidth; }
    public float getExpressViewAcceptedHeight() { return b.expressHeight; }
    public int getAdCount() { return b.adCount; }
    public int getRewardAmount() { return b.rewardAmount; }
    public TTAdLoadType getAdLoadType() { return b.loadType; }
    public MediationAdSlot getMediationAdSlot() { return b.mediationAdSlot; }

    public static class Builder {
        private String codeId;
        private int imgWidth;
        private int imgHeight;
        private float expressWidth;
        private float expressHeight;
        private int adCount = 1;
        private int rewardAmount;
        private TTAdLoadType loadType = TTAdLoadType.UNKNOWN;
        private MediationAdSlot mediationAdSlot;

        public Builder setCodeId(String codeId) { this.codeId = codeId; return this; }
        public Builder setImageAcceptedSize(int width, int height) { imgWidth = width; imgHeight = height; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { expressWidth = width; expressHeight = height; return this; }
        public Builder setRewardAmount(int amount) { rewardAmount = amount; return this; }
        public Builder setAdCount(int count) { adCount = count; return this; }
        public Builder setAdLoadType(TTAdLoadType type) { loadType = type; return this; }
        public Builder setMediationAdSlot(MediationAdSlot slot) { mediationAdSlot = slot; return this; }
        public AdSlot build() { return new AdSlot(this); }
    }
}
