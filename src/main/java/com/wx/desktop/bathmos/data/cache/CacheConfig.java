/*
 * Immutable cache settings built by a builder: a size limit, a disk-cache switch, a folder under
 * the app cache directory and an extension filter. CacheManager reads these package-private fields
 * directly.
 */
package com.wx.desktop.bathmos.data.cache;

import android.content.Context;

import java.io.File;

/**
 * Settings of the web resource cache, made with {@link Builder}.
 */
public class CacheConfig {
    final Context context;
    final long maxSize;
    final boolean diskCacheEnabled;
    final File cacheDir;
    final CacheExtensionConfig extensionConfig;

    private CacheConfig(Builder b) {
        context = b.context;
        maxSize = b.maxSize;
        diskCacheEnabled = b.diskCacheEnabled;
        // The folder is resolved at build time, so the default name web becomes <cacheDir>/web;
        // the folder is not created here.
        cacheDir = new File(b.context.getCacheDir(), b.cacheName);
        // If no extension config was set, an empty one is used; its canCache is false for every
        // extension, so only bundled assets are served.
        extensionConfig = b.extensionConfig != null ? b.extensionConfig : new CacheExtensionConfig();
    }

    public static class Builder {
        private final Context context;
        /**
         * Default limit is 100 MiB, that is 100 * 1024 * 1024 bytes.
         */
        private long maxSize = 100 * 1024 * 1024L;
        private boolean diskCacheEnabled = true;
        private String cacheName = "web";
        private CacheExtensionConfig extensionConfig;

        public Builder(Context context) {
            // Keeps the application context when there is one, so the config does not hold an
            // Activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setDiskCacheEnabled(boolean enabled) {
            this.diskCacheEnabled = enabled;
            return this;
        }

        public Builder setCacheName(String name) {
            this.cacheName = name;
            return this;
        }

        public Builder setExtensionConfig(CacheExtensionConfig config) {
            this.extensionConfig = config;
            return this;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
