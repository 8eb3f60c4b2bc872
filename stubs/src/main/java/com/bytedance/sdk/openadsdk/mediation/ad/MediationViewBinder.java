// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationViewBinder {
    public final int layoutId;
    public final int mediaViewId;

    private MediationViewBinder(Builder b) {
        layoutId = b.layoutId;
        mediaViewId = b.mediaViewId;
    }

    public int getLayoutId() { return layoutId; }
    public int getMediaViewId() { return mediaViewId; }

    public static class Builder {
        private final int layoutId;
        private int mediaViewId;

        public Builder(int layoutId) { this.layoutId = layoutId; }
        public Builder mediaViewIdId(int id) { this.mediaViewId = id; return this; }
        public MediationViewBinder build() { return new MediationViewBinder(this); }
    }
}
