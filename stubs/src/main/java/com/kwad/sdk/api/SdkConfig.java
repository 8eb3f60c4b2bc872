// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

public class SdkConfig {
    public final String appId;
    public final String appName;
    public final boolean showNotification;
    public final boolean debug;
    public final KsCustomController customController;
    public final String nightThemeStyleAssetsFileName;
    public final KsInitCallback initCallback;

    private SdkConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        showNotification = b.showNotification;
        debug = b.debug;
        customController = b.customController;
        nightThemeStyleAssetsFileName = b.nightTheme;
        initCallback = b.initCallback;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean showNotification;
        private boolean debug;
        private KsCustomController customController;
        private String nightTheme;
        private KsInitCallback initCallback;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appName(String appName) { this.appName = appName; return this; }
        public Builder showNotification(boolean show) { this.showNotification = show; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public Builder customController(KsCustomController controller) { this.customController = controller; return this; }
        public Builder nightThemeStyleAssetsFileName(String name) { this.nightTheme = name; return this; }
        public Builder setInitCallback(KsInitCallback callback) { this.initCallback = callback; return this; }
        public SdkConfig build() { return new SdkConfig(this); }
    }
}
