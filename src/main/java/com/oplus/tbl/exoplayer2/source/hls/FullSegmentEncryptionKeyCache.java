package com.oplus.tbl.exoplayer2.source.hls;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.util.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches the most recently added full segment key content. The eldest cached key is
 * eligible for expiration on calls to {@link #putKey}. This class is not Thread safe.
 */
final class FullSegmentEncryptionKeyCache {
    private final LinkedHashMap<Uri, byte[]> keys;

    /**
     * @param sizeLimit The maximum number of entries to retain in the cache.
     */
    public FullSegmentEncryptionKeyCache(final int sizeLimit) {
        // With load factor 1 and capacity sizeLimit + 1, the map holds the extra entry a put adds
        // before eviction, without rehashing.
        keys =
                new LinkedHashMap<Uri, byte[]>(sizeLimit + 1, 1, false) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<Uri, byte[]> entry) {
                        // With sizeLimit 0, each put evicts the entry it just added.
                        return size() > sizeLimit;
                    }
                };
    }

    /**
     * Returns the key for {@code keyUri} or null if it is not cached.
     *
     * @param keyUri {@link Uri} for the key.
     */
    @Nullable
    public byte[] getKey(@Nullable Uri keyUri) {
        // A null URI skips the lookup.
        if (keyUri == null) {
            return null;
        }

        return keys.get(keyUri);
    }

    /** Adds an entry for {@code keyUri} and returns the previously cached key, if any. */
    @Nullable
    public byte[] putKey(Uri keyUri, byte[] keyData) {
        return keys.put(a_2.e(keyUri), a_2.e(keyData));
    }

    /**
     * Removes the entry for {@code keyUri} and returns the key associated or null if not found.
     */
    @Nullable
    public byte[] removeKey(Uri keyUri) {
        return keys.remove(a_2.e(keyUri));
    }
}
