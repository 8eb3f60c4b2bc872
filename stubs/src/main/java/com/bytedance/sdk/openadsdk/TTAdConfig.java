// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final Builder b;

    private TTAdConfig(Builder b) { this.b = b; }

    public String getAppId() { return b.appId; }
    public String getAppName() { return b.appName; }
    public boolean isDebug() { return b.debug; }
    public boolean isUseMediation() { return b.useMediation; }
    public TTCustomController getCustomController() { return b.customController; }

    public static class Builder {
        private String appId;
        private String appName;
        /**
         * This stub keeps useTextureView, titleBarTheme, allowShowNotify,
         * directDownloadNetworkType and supportMultiProcess but never reads them and offers no
         * getter for them, whereas the SDK applies these settings.
         */
        private boolean useTextureView;
        private int titleBarTheme;
        private boolean allowShowNotify;
        private boolean debug;
        private int[] directDownloadNetworkType;
        private boolean supportMultiProcess;
        private boolean useMediation;
        private TTCustomController customController;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appName(String appName) { this.appName = appName; return this; }
        public Builder useTextureView(boolean use) { this.useTextureView = use; return this; }
        public Builder titleBarTheme(int theme) { this.titleBarTheme = theme; return this; }
        public Builder allowShowNotify(boolean allow) { this.allowShowNotify = allow; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public Builder directDownloadNetworkType(int... types) { this.directDownloadNetworkType = types; return this; }
        public Builder supportMultiProcess(boolean support) { this.supportMultiProcess = support; return this; }
        public Builder useMediation(boolean use) { this.useMediation = use; return this; }
        public Builder customController(TTCustomController controller) { this.customController = controller; return this; }
        public TTAdConfig build() { return new TTAdConfig(this); }
    }
}
