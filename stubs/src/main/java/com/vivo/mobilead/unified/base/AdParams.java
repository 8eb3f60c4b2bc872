// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.BackUrlInfo;

public class AdParams {
    private final String positionId;
    private final int fetchTimeout;
    private final BackUrlInfo backUrlInfo;
    private final int splashOrientation;

    private AdParams(Builder b) {
        positionId = b.positionId;
        fetchTimeout = b.fetchTimeout;
        backUrlInfo = b.backUrlInfo;
        splashOrientation = b.splashOrientation;
    }

    public String getPositionId() { return positionId; }
    public int getFetchTimeout() { return fetchTimeout; }
    public BackUrlInfo getBackUrlInfo() { return backUrlInfo; }
    public int getSplashOrientation() { return splashOrientation; }

    public static class Builder {
        private final String positionId;
        private int fetchTimeout = 3000;
        private BackUrlInfo backUrlInfo;
        private int splashOrientation = 1;

        public Builder(String positionId) { this.positionId = positionId; }
        public Builder setFetchTimeout(int timeout) { this.fetchTimeout = timeout; return this; }
        public Builder setBackUrlInfo(BackUrlInfo info) { this.backUrlInfo = info; return this; }
        public Builder setSplashOrientation(int orientation) { this.splashOrientation = orientation; return this; }
        public AdParams build() { return new AdParams(this); }
    }
}
