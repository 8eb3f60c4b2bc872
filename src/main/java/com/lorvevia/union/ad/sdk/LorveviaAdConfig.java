/*
 * Holds the ad SDK's settings as an immutable object built through Builder. Builder collects each
 * value through a chained setter and passes them all to the private constructor in build().
 */
package com.lorvevia.union.ad.sdk;

/**
 * The ad SDK's settings: its own app id and name, the app id of each network (a network without
 * one is not initialised), debug mode, the init callback and the privacy config.
 */
public class LorveviaAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;
    private final String csjAppId;
    private final String gdtAppId;
    private final String kuaishouAppId;
    private final String baiduAppId;
    private final String oppoAppId;
    private final String vivoAppId;
    private final LorveviaInitCallback initCallback;
    /**
     * The privacy settings, set with setPrivacyConfig and read back with getConfig.
     */
    private final LorveviaPrivacyConfig config;

    /**
     * Copies every builder field, so changing the builder after build() does not affect a config
     * that has already been built.
     */
    private LorveviaAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        debug = builder.debug;
        csjAppId = builder.csjAppId;
        gdtAppId = builder.gdtAppId;
        kuaishouAppId = builder.kuaishouAppId;
        baiduAppId = builder.baiduAppId;
        oppoAppId = builder.oppoAppId;
        vivoAppId = builder.vivoAppId;
        initCallback = builder.initCallback;
        config = builder.privacyConfig;
    }

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public boolean isDebug() { return debug; }
    public String getCsjAppId() { return csjAppId; }
    public String getGdtAppId() { return gdtAppId; }
    public String getKuaishouAppId() { return kuaishouAppId; }
    public String getBaiduAppId() { return baiduAppId; }
    public String getOppoAppId() { return oppoAppId; }
    public String getVivoAppId() { return vivoAppId; }
    public LorveviaInitCallback getInitCallback() { return initCallback; }
    /**
     * Returns the privacy config set on the builder, or null if none was set.
     */
    public LorveviaPrivacyConfig getConfig() { return config; }

    /**
     * Unset values stay null and debug stays false. build() checks nothing, so an empty builder
     * yields a config made entirely of nulls.
     */
    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private String csjAppId;
        private String gdtAppId;
        private String kuaishouAppId;
        private String baiduAppId;
        private String oppoAppId;
        private String vivoAppId;
        private LorveviaInitCallback initCallback;
        private LorveviaPrivacyConfig privacyConfig;

        /**
         * Each setter returns the builder so calls can be chained, for example new
         * Builder().setAppId(id).debug(true).build().
         */
        public Builder setAppId(String appId) { this.appId = appId; return this; }
        public Builder setAppName(String appName) { this.appName = appName; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public Builder setCsjAppId(String id) { this.csjAppId = id; return this; }
        public Builder setGdtAppId(String id) { this.gdtAppId = id; return this; }
        public Builder setKuaishouAppId(String id) { this.kuaishouAppId = id; return this; }
        public Builder setBaiduAppId(String id) { this.baiduAppId = id; return this; }
        public Builder setOppoAppId(String id) { this.oppoAppId = id; return this; }
        public Builder setVivoAppId(String id) { this.vivoAppId = id; return this; }
        /**
         * The init callback is only stored here; this class never calls it.
         */
        public Builder setInitCallBack(LorveviaInitCallback callback) { this.initCallback = callback; return this; }
        public Builder setPrivacyConfig(LorveviaPrivacyConfig config) { this.privacyConfig = config; return this; }
        /**
         * Each call creates a new config, so one builder can produce several independent configs.
         */
        public LorveviaAdConfig build() { return new LorveviaAdConfig(this); }
    }
}
