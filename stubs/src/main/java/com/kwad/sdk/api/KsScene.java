// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

public class KsScene {
    private final long posId;
    private final int adNum;
    private final int width;

    private KsScene(Builder b) {
        posId = b.posId;
        adNum = b.adNum;
        width = b.width;
    }

    public long getPosId() { return posId; }
    public int getAdNum() { return adNum; }
    public int getWidth() { return width; }

    public static class Builder {
        private final long posId;
        private int adNum = 1;
        private int width;

        public Builder(long posId) { this.posId = posId; }
        public Builder adNum(int adNum) { this.adNum = adNum; return this; }
        public Builder width(int width) { this.width = width; return this; }
        public KsScene build() { return new KsScene(this); }
    }
}
