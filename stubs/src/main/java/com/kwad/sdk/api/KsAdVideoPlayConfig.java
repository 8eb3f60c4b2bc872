// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public final boolean videoSoundEnable;
    public final int videoAutoPlayType;

    private KsAdVideoPlayConfig(Builder b) {
        videoSoundEnable = b.sound;
        videoAutoPlayType = b.autoPlayType;
    }

    public static class Builder {
        private boolean sound;
        private int autoPlayType;
        public Builder videoSoundEnable(boolean enable) { sound = enable; return this; }
        public Builder videoAutoPlayType(int type) { autoPlayType = type; return this; }
        public KsAdVideoPlayConfig build() { return new KsAdVideoPlayConfig(this); }
    }
}
