// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public class MediationAdSlot {
    private final Builder b;

    private MediationAdSlot(Builder b) { this.b = b; }

    public Map<String, Object> getExtraObject() { return b.extra; }
    public boolean isMuted() { return b.muted; }
    public float getVolume() { return b.volume; }
    public boolean isBidNotify() { return b.bidNotify; }
    public int getRewardAmount() { return b.rewardAmount; }

    public static class Builder {
        private final Map<String, Object> extra = new HashMap<>();
        private boolean muted;
        private float volume = 1f;
        private boolean useSurfaceView;
        private boolean bidNotify;
        private int rewardAmount;

        public Builder setMuted(boolean muted) { this.muted = muted; return this; }
        public Builder setVolume(float volume) { this.volume = volume; return this; }
        public Builder setUseSurfaceView(boolean use) { this.useSurfaceView = use; return this; }
        public Builder setRewardAmount(int amount) { this.rewardAmount = amount; return this; }
        public Builder setBidNotify(boolean notify) { this.bidNotify = notify; return this; }
        public Builder setExtraObject(String key, Object value) { extra.put(key, value); return this; }
        public MediationAdSlot build() { return new MediationAdSlot(this); }
    }
}
