/*
 * Decides per extension whether a web resource may be cached. An extension must have been added,
 * must not be marked uncached, and must not be in the process-wide ignore list. Every lookup is
 * lower-cased with the root locale, so case does not matter.
 */
package com.wx.desktop.bathmos.data.cache;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which file extensions the web resource cache keeps. The static ignore list applies to every config.
 */
public class CacheExtensionConfig {
    /**
     * Shared across all instances, so ignoring an extension also affects configs already built.
     */
    private static final Set<String> IGNORED = new HashSet<>();
    private final Set<String> extensions = new HashSet<>();
    private final Set<String> uncached = new HashSet<>();

    public static void ignoreExtension(String extension) {
        IGNORED.add(extension.toLowerCase(Locale.ROOT));
    }

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public CacheExtensionConfig addUncachedExtension(String extension) {
        uncached.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        // Example: after addExtension("PNG"), canCache("png") is true unless png is also uncached
        // or ignored.
        return extensions.contains(ext) && !uncached.contains(ext) && !IGNORED.contains(ext);
    }
}
