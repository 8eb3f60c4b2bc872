// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.cfg;

public class VideoOption {
    public final int autoPlayPolicy;
    public final boolean autoPlayMuted;

    private VideoOption(Builder b) {
        autoPlayPolicy = b.autoPlayPolicy;
        autoPlayMuted = b.autoPlayMuted;
    }

    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    public static class Builder {
        private int autoPlayPolicy;
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted;
        private boolean needProgressBar;
        private boolean needCoverImage;
        private boolean enableUserControl;
        private boolean enableDetailPage;

        public Builder setAutoPlayPolicy(int policy) { autoPlayPolicy = policy; return this; }
        public Builder setAutoPlayMuted(boolean muted) { autoPlayMuted = muted; return this; }
        public Builder setDetailPageMuted(boolean muted) { detailPageMuted = muted; return this; }
        public Builder setNeedProgressBar(boolean need) { needProgressBar = need; return this; }
        public Builder setNeedCoverImage(boolean need) { needCoverImage = need; return this; }
        public Builder setEnableUserControl(boolean enable) { enableUserControl = enable; return this; }
        public Builder setEnableDetailPage(boolean enable) { enableDetailPage = enable; return this; }
        /**
         * Only the autoplay policy and the mute setting reach the built option here. The
         * detail-page, progress-bar, cover-image and user-control choices are dropped, while the
         * GDT SDK applies them to its video player.
         */
        public VideoOption build() { return new VideoOption(this); }
    }
}
