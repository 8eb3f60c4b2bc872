// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    public final boolean videoSoundEnable;

    private KsVideoPlayConfig(Builder b) { videoSoundEnable = b.sound; }

    public static class Builder {
        private boolean sound;
        public Builder videoSoundEnable(boolean enable) { sound = enable; return this; }
        public KsVideoPlayConfig build() { return new KsVideoPlayConfig(this); }
    }
}
